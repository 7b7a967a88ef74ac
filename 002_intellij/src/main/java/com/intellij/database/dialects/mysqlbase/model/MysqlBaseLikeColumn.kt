package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModTableOrViewColumn
import com.intellij.database.types.DasType

/** A column of a table or a view. */
abstract class MysqlBaseLikeColumn : BasicModElementImpl(ObjectKind.COLUMN), BasicModTableOrViewColumn {
  override var notNull: Boolean = false
  /** [notNull] under its other name. */
  var isNotNull: Boolean
    get() = notNull
    @JvmName("setIsNotNull") set(value) {
      notNull = value
    }
  override var dasType: DasType? = null
  /** The default, or the generation expression of a generated column. */
  override var defaultExpression: String? = null
  override var position: Short = 0

  override val parent: MysqlBaseLikeTable?
    get() = super.parent as MysqlBaseLikeTable?
}
