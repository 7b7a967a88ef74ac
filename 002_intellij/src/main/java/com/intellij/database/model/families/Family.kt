package com.intellij.database.model.families

import com.intellij.database.model.basic.BasicNode

/** The children of one kind of an element, in order; a folder node in the database view. */
interface Family<T> : Iterable<T>, BasicNode {
  /**
   * Declared here because Iterable has no isEmpty.
   */
  fun isEmpty(): Boolean
}
