package com.intellij.database.model.families

import com.intellij.database.model.basic.BasicNamedElement

/** A changeable family found by name. */
interface ModNamingFamily<T : BasicNamedElement> : ModFamily<T>, NamingFamily<T> {
  /** The element with this name, found again (its sync mark reset) or created. */
  fun createOrGet(name: String): T

  /** [createOrGet], then the element's position set. */
  fun renewAt(position: Short, name: String): T
}
