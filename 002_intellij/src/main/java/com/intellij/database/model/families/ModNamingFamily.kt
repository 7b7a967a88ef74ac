package com.intellij.database.model.families

import com.intellij.database.model.DasObject

/** A changeable family found by name. */
interface ModNamingFamily<T : DasObject> : ModFamily<T>, NamingFamily<T> {
  /** The element with this name, found again (its sync mark reset) or created. */
  fun createOrGet(name: String): T

  /** [createOrGet], then the element's position set. */
  fun renewAt(position: Short, name: String): T
}
