package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.dialects.mysqlbase.model.properties.MysqlEventStatus
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.properties.CompositeText

/** A scheduled event: once AT [starts], or EVERY [interval] from [starts] to [ends]. */
open class MysqlBaseEvent : BasicModElementImpl(ObjectKind.SCHEDULED_EVENT), BasicModSourceAware {
  /**
   * ENABLED until the introspected status is set.
   */
  var status: MysqlEventStatus = MysqlEventStatus.ENABLED
  override var sourceText: CompositeText? = null
  var definer: String? = null
  /**
   * starts, ends and interval are kept as server text, not parsed; null when absent.
   */
  var starts: String? = null
  var ends: String? = null
  var interval: String? = null
  /** ON COMPLETION PRESERVE: the event is kept once it has expired. */
  var isPreserve: Boolean = false
}
