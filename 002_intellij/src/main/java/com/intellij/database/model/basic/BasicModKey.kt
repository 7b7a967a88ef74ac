package com.intellij.database.model.basic

/** A key that can be changed. */
interface BasicModKey : BasicKey, BasicModColumniation {
  /**
   * Writable versions of the BasicKey values; the column reference follows changes to colNames.
   */
  override var colNames: List<String>
  override var primary: Boolean
}
