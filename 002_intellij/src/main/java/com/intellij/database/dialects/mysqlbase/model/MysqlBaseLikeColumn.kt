package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.types.DasType

/** A column of a table or a view. */
abstract class MysqlBaseLikeColumn : BasicModElement(ObjectKind.COLUMN), BasicModArrangedElement {
  var notNull: Boolean = false
  /** [notNull] under its other name. */
  var isNotNull: Boolean
    get() = notNull
    @JvmName("setIsNotNull") set(value) {
      notNull = value
    }
  var dasType: DasType? = null
  var comment: String? = null
  override var position: Short = 0

  override val parent: MysqlBaseLikeTable?
    get() = super.parent as MysqlBaseLikeTable?
}
