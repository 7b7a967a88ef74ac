package com.intellij.database.model.basic

import com.intellij.database.model.families.ModFamily

/** An element that holds others, in families. */
interface BasicHierarchicalObject : BasicElement {
  /** The child families, in display order. */
  val families: List<ModFamily<out BasicModElement>>
}
