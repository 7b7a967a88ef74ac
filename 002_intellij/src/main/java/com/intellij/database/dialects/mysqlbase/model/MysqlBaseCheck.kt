package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement

/** A check constraint of a table. */
open class MysqlBaseCheck : BasicModElement(ObjectKind.CHECK) {
  var predicate: String? = null
}
