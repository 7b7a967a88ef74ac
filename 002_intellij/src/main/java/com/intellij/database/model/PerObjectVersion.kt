package com.intellij.database.model

/** The version of the model data an introspector writes for each kind; 0 for a kind that never changed. */
open class PerObjectVersion {
  private val versions = HashMap<ObjectKind, Int>()

  fun get(kind: ObjectKind): Int = versions[kind] ?: 0
}
