/*
 * Models a stored routine of a MySQL-family schema: its kind, source text, definer, SQL-access
 * level and determinism, with its arguments kept in a named family. A function's result lives in
 * that family too, at position 0 with an empty name. createOrGetReturnArgument reuses or makes
 * that argument and marks its direction RETURN each time.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ArgumentDirection
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.properties.RoutineSqlAccess

/** A procedure or a function; a function's result is its argument at position 0. */
open class MysqlBaseRoutine : BasicModElementImpl(ObjectKind.ROUTINE), DasRoutine, BasicModRoutine {
  /**
   * Starts as NONE, which is neither a function nor a procedure.
   */
  override var routineKind: DasRoutine.Kind = DasRoutine.Kind.NONE
  override var sourceText: CompositeText? = null
  var definer: String? = null
  var sqlAccess: RoutineSqlAccess = RoutineSqlAccess.CONTAINS_SQL
  var isDeterministic: Boolean = false
  val arguments: ModNamingFamily<MysqlBaseArgument> = family(ObjectKind.ARGUMENT) { MysqlBaseArgument() }

  override val families get() = listOf(arguments)

  /** The result argument (no name, position 0), found again or created. */
  fun createOrGetReturnArgument(): MysqlBaseArgument = arguments.renewAt(0, "").also { it.argumentDirection = ArgumentDirection.RETURN }
}
