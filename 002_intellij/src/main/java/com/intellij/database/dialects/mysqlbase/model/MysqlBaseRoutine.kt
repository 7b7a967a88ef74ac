package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.CompositeText

/** A procedure or a function; a function's result is its argument at position 0. */
open class MysqlBaseRoutine : BasicModElement(ObjectKind.ROUTINE), DasRoutine {
  override var routineKind: DasRoutine.Kind = DasRoutine.Kind.NONE
  var sourceText: CompositeText? = null
  val arguments: ModNamingFamily<MysqlBaseArgument> = family(ObjectKind.ARGUMENT) { MysqlBaseArgument() }

  override val families get() = listOf(arguments)

  /** The result argument (no name, position 0), found again or created. */
  fun createOrGetReturnArgument(): MysqlBaseArgument = arguments.renewAt(0, "")
}
