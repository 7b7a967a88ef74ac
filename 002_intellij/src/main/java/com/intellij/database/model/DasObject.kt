package com.intellij.database.model

/** A database object as the IDE shows it: a name, a kind and the object it belongs to. */
interface DasObject {
  val name: String
  val kind: ObjectKind
  val dasParent: DasObject?
}
