package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.CompositeText

/** A trigger of a table, fired [turn] (BEFORE, AFTER) each [event] (INSERT, UPDATE, DELETE). */
open class MysqlBaseTrigger : BasicModElement(ObjectKind.TRIGGER) {
  var turn: String? = null
  var event: String? = null
  var sourceText: CompositeText? = null
}
