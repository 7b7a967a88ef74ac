/*
 * A key lists its column names; the Das view answers isPrimary and its column reference from those
 * two values.
 */
package com.intellij.database.model.basic

import com.intellij.database.model.DasTableKey
import com.intellij.database.model.DasTypedObject
import com.intellij.database.model.MultiRef

/** A primary or unique key. */
interface BasicKey : BasicNamedElement, DasTableKey {
  val colNames: List<String>
  val primary: Boolean

  override fun isPrimary(): Boolean = primary

  /**
   * The lambda reads colNames when it runs, so a later change of columns shows through.
   */
  override fun getColumnsRef(): MultiRef<out DasTypedObject> = MultiRef { colNames }
}
