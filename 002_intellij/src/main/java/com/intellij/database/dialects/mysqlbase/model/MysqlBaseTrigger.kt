package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.properties.CompositeText

/** A trigger of a table, fired [turn] (BEFORE, AFTER) each of its [events] (INSERT, UPDATE, DELETE). */
open class MysqlBaseTrigger : BasicModElementImpl(ObjectKind.TRIGGER), BasicModTrigger, BasicModSourceAware {
  /**
   * Null while the timing is unknown.
   */
  override var turn: TrigTurn? = null
  /**
   * Empty until read; being a set, each event appears at most once.
   */
  override var events: Set<TrigEvent> = emptySet()
  /**
   * MySQL triggers have no WHEN clause, so this may stay null.
   */
  override var condition: String? = null
  override var sourceText: CompositeText? = null
  var definer: String? = null
}
