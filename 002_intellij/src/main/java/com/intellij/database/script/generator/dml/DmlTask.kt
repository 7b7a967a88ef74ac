package com.intellij.database.script.generator.dml

import com.intellij.database.data.types.ColumnRef
import com.intellij.database.data.types.PredicateValue
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version

/** A WHERE condition: any of [rows] matches, a row when each of its columns has its value; one column may use IN. */
class WhereClause(val rows: List<List<Pair<ColumnRef, PredicateValue>>>, val supportsInOperator: Boolean)

/** A condition to write into [builder], for a server of [version] (null when unknown). */
class WhereClauseTask(val clause: WhereClause, val version: Version?, val builder: DdlBuilder)

class WhereClauseTaskBuilder(private val clause: WhereClause) {
  private var version: Version? = null

  fun version(version: Version?): WhereClauseTaskBuilder = apply { this.version = version }

  fun build(builder: DdlBuilder): WhereClauseTask = WhereClauseTask(clause, version, builder)
}

fun whereClause(clause: WhereClause): WhereClauseTaskBuilder = WhereClauseTaskBuilder(clause)
