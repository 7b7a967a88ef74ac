package com.intellij.database.model.families

import com.intellij.database.model.basic.BasicNamedElement

/** A family whose elements are found by name. */
interface NamingFamily<T : BasicNamedElement> : Family<T> {
  /** The first element with exactly this name. */
  operator fun get(name: String): T?

  /** The first element with this name, compared ignoring case unless [caseSensitive]. */
  operator fun get(name: String, caseSensitive: Boolean): T?
}
