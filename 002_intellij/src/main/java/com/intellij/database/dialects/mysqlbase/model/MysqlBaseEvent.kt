package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.dialects.mysqlbase.model.properties.MysqlEventStatus
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.CompositeText

/** A scheduled event. */
open class MysqlBaseEvent : BasicModElement(ObjectKind.SCHEDULED_EVENT) {
  var status: MysqlEventStatus = MysqlEventStatus.ENABLED
  var sourceText: CompositeText? = null
}
