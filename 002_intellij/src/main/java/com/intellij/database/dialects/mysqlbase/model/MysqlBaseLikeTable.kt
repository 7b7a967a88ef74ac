package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.families.ModNamingFamily

/** A table or a view. */
abstract class MysqlBaseLikeTable(kind: ObjectKind) : BasicModElement(kind) {
  var isSystem: Boolean = false
  var comment: String? = null
  abstract val columns: ModNamingFamily<out MysqlBaseLikeColumn>

  override val schema: MysqlBaseSchema?
    get() = parent as MysqlBaseSchema?
}
