/*
 * Models a view: its source text, its definer and a family of view columns that fills the abstract
 * columns of the shared table-or-view base.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModView
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.CompositeText

/** A view. */
open class MysqlBaseView : MysqlBaseLikeTable(ObjectKind.VIEW), BasicModView {
  override var sourceText: CompositeText? = null
  var definer: String? = null

  override val columns: ModNamingFamily<MysqlBaseViewColumn> = family(ObjectKind.COLUMN) { MysqlBaseViewColumn() }

  /**
   * The view's only child family is its columns.
   */
  override val families get() = listOf(columns)
}
