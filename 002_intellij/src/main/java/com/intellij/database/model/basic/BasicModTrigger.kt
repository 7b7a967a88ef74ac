package com.intellij.database.model.basic

import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn

/** A trigger that can be changed. */
interface BasicModTrigger : BasicModNamedElement {
  /**
   * A Set, so each event counts once; it may be empty.
   */
  var events: Set<TrigEvent>
  var turn: TrigTurn?
  var condition: String?
}
