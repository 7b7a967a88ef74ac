package com.intellij.database.model

/** The version of the model data an introspector writes for each kind: 0 until a kind's data changes (a subclass says so). */
open class PerObjectVersion {
  /**
   * Every kind reads 0 here; a subclass overrides this per kind.
   */
  open fun get(kind: ObjectKind): Int = 0
}
