package com.intellij.database.util

import com.intellij.database.model.ObjectKind

/** The path of an object from the root: each step a name and a kind. */
class ObjectPath private constructor(val parent: ObjectPath?, val name: String, @JvmField val kind: ObjectKind) {
  fun append(name: String, kind: ObjectKind) = ObjectPath(this, name, kind)

  /** The names joined by dots, e.g. {@code shop.book.title}. */
  val displayName: String
    get() = if (parent == null) name else parent.displayName + "." + name

  override fun toString() = displayName

  companion object {
    @JvmStatic
    fun create(name: String, kind: ObjectKind) = ObjectPath(null, name, kind)
  }
}
