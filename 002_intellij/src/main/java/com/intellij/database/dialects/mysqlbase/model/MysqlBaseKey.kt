package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement

/** A primary or unique key of a table; its columns are those of the index of the same name. */
open class MysqlBaseKey : BasicModElement(ObjectKind.KEY) {
  var primary: Boolean = false
  var colNames: List<String> = emptyList()
}
