package com.intellij.database.model

/** A trigger: it fires [turn] the [events] on its table, where [condition] holds. */
interface DasTrigger : DasObject {
  val events: Set<TrigEvent>
  /**
   * Null when the timing is unknown.
   */
  val turn: TrigTurn?
  val condition: String?
}
