/*
 * Read-only view of a stored routine: a name plus a kind.
 */
package com.intellij.database.model

/** A stored routine. */
interface DasRoutine : DasObject {
  val routineKind: Kind

  enum class Kind { FUNCTION, PROCEDURE, NONE }
}
