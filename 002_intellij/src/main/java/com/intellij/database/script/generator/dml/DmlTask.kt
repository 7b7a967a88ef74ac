package com.intellij.database.script.generator.dml

import com.intellij.database.data.types.ColumnRef
import com.intellij.database.data.types.PredicateValue
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version

/** A WHERE condition: any of [rows] matches, a row when each of its columns has its value; one column may use IN. */
class WhereClause(val rows: List<List<Pair<ColumnRef, PredicateValue>>>, val supportsInOperator: Boolean)

/** A condition to write into [builder]. */
class WhereClauseTask(val clause: WhereClause, val builder: DdlBuilder)

/**
 * Holds only the clause until build gives the task its builder.
 */
class WhereClauseTaskBuilder(private val clause: WhereClause) {
  /** The server's version: the condition is written the same for any, so it is not kept. */
  fun version(@Suppress("UNUSED_PARAMETER") version: Version?): WhereClauseTaskBuilder = this

  fun build(builder: DdlBuilder): WhereClauseTask = WhereClauseTask(clause, builder)
}

/**
 * Used as whereClause(clause).version(v).build(builder).
 */
fun whereClause(clause: WhereClause): WhereClauseTaskBuilder = WhereClauseTaskBuilder(clause)
