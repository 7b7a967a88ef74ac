package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.basic.BasicModHideableObject
import com.intellij.database.model.properties.ColumnKind
import com.intellij.database.model.properties.references.BasicReference
import java.math.BigInteger

/** A table column. */
open class MysqlBaseTableColumn : MysqlBaseLikeColumn(), BasicModHideableObject {
  var columnKind: ColumnKind = ColumnKind.NORMAL
  /** The ON UPDATE expression. */
  var onUpdate: String? = null
  /** The collation, when it differs from the table's. */
  var collationRef: BasicReference? = null
  /** The next auto-increment value; null when the column is not auto-increment. */
  var autoIncrement: BigInteger? = null
  private var hiddenValue = false

  override fun isHidden() = hiddenValue
  override fun setHidden(hidden: Boolean) {
    hiddenValue = hidden
  }

  /** Whether the value is computed from an expression (a generated column). */
  val isComputed: Boolean
    get() = columnKind != ColumnKind.NORMAL

  override val parent: MysqlBaseTable?
    get() = super.parent as MysqlBaseTable?
}
