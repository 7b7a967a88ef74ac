package com.intellij.database.util

import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/** Paths of model elements. */
object ObjectPaths {
  /** The path of [element] from its topmost parent below the root. */
  @JvmStatic
  fun of(element: BasicElement): ObjectPath {
    val parent = element.parent
    // Stops below ROOT, so the root is never a step. An element with no parent is a path of one
    // step.
    return if (parent == null || parent.kind == ObjectKind.ROOT) ObjectPath.create(element.name, element.kind)
    else of(parent).append(element.name, element.kind)
  }

  /** The path of a model element; null for anything else. */
  @JvmStatic
  fun of(element: DasObject?): ObjectPath? = (element as? BasicElement)?.let { of(it) }

  /** The search path whose current object is [element]; none for no element. */
  @JvmStatic
  fun searchPathOf(element: BasicElement?): SearchPath? = element?.let { SearchPath.of(of(it)) }
}
