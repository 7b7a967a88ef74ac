package com.intellij.database.model.basic

/** A check constraint that can be changed. */
interface BasicModLikeCheck : BasicModNamedElement {
  /**
   * Null when no predicate text is set.
   */
  var predicate: String?
}
