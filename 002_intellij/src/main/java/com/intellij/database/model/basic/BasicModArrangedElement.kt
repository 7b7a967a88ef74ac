package com.intellij.database.model.basic

/** An element with a position among its siblings (a column, an argument). */
interface BasicModArrangedElement : BasicModElement {
  /**
   * A Short, so a position above 32767 cannot be stored.
   */
  var position: Short
}
