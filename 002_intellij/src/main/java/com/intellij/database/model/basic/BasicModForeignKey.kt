package com.intellij.database.model.basic

import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.references.BasicParentReference
import com.intellij.database.model.properties.references.BasicReference

/** A foreign key that can be changed: [colNames] refer to [refColNames] of the table [refTableRef] names. */
interface BasicModForeignKey : BasicModColumniation {
  /**
   * refTableRef, refKeyRef and both cascade rules may be null; refColNames and the two deferral
   * flags always hold a value.
   */
  var refTableRef: BasicParentReference?
  var refColNames: List<String>
  /** The key of the referenced table that the columns match. */
  var refKeyRef: BasicReference?
  var onUpdate: CascadeRule?
  var onDelete: CascadeRule?
  var deferrable: Boolean
  var initiallyDeferred: Boolean
  /** The referenced table, when the model holds it. */
  val refTable: BasicModTable?
}
