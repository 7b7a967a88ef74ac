package com.intellij.database.model

/** A database object as the IDE shows it: a name, a kind, the object it belongs to and its comment. */
interface DasObject {
  val name: String
  val kind: ObjectKind
  /**
   * Null for a top-level object.
   */
  val dasParent: DasObject?
  val comment: String?
    get() = null
}
