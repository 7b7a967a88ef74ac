package com.intellij.database.model.basic

import com.intellij.database.model.DasRoutine

/** A routine that can be changed. */
interface BasicModRoutine : BasicModSourceAware, BasicModNamedElement {
  /**
   * Not nullable: every routine has a kind.
   */
  var routineKind: DasRoutine.Kind
}
