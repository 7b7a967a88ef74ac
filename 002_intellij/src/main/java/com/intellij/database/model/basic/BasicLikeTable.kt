package com.intellij.database.model.basic

import com.intellij.database.model.families.NamingFamily

/** A table or a view: an element with columns. */
interface BasicLikeTable : BasicElement {
  /**
   * Columns are found by name through the family; the first match wins.
   */
  val columns: NamingFamily<out BasicNamedElement>
}
