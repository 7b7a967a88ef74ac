package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.properties.ColumnKind
import com.intellij.database.model.properties.references.BasicNameReference
import java.math.BigInteger

/** A table column. */
open class MysqlBaseTableColumn : MysqlBaseLikeColumn() {
  var columnKind: ColumnKind = ColumnKind.NORMAL
  /** The ON UPDATE expression. */
  var onUpdate: String? = null
  /** The collation, when it differs from the table's. */
  var collationRef: BasicNameReference? = null
  /** The default, or the generation expression of a generated column. */
  var defaultExpression: String? = null
  /** The next auto-increment value; null when the column is not auto-increment. */
  var autoIncrement: BigInteger? = null
  var isHidden: Boolean = false
  /** [isHidden] under its other name. */
  var hidden: Boolean
    @JvmName("getHiddenValue") get() = isHidden
    @JvmName("setHiddenValue") set(value) {
      isHidden = value
    }

  /** Whether the value is computed from an expression (a generated column). */
  val isComputed: Boolean
    get() = columnKind != ColumnKind.NORMAL

  override val parent: MysqlBaseTable?
    get() = super.parent as MysqlBaseTable?
}
