package com.intellij.database.model.basic

/** An element over some columns of its table (a key, an index, a foreign key). */
interface BasicModColumniation : BasicModNamedElement {
  var colNames: List<String>

  /**
   * Null when there is no parent or the parent is not a table or a view.
   */
  val likeTable: BasicLikeTable?
    get() = parent as? BasicLikeTable
}
