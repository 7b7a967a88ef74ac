package com.intellij.database.model.families

/** The children of one kind of an element, in order. */
interface Family<T> : Iterable<T> {
  fun isEmpty(): Boolean
}
