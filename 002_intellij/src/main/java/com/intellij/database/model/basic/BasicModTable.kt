package com.intellij.database.model.basic

import com.intellij.database.model.families.NamingFamily

/** A table that can be changed. */
interface BasicModTable : BasicLikeTable, BasicModNamedElement {
  val keys: NamingFamily<out BasicKey>

  /**
   * The first primary key in family order, or null when no key is primary.
   */
  fun getPrimaryKey(): BasicKey? = keys.firstOrNull { it.primary }
}
