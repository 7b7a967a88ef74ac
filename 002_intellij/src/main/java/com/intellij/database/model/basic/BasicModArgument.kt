package com.intellij.database.model.basic

import com.intellij.database.model.ArgumentDirection

/** A routine argument that can be changed. */
interface BasicModArgument : BasicModNamedElement {
  /**
   * Not nullable: every argument carries a direction.
   */
  var argumentDirection: ArgumentDirection
}
