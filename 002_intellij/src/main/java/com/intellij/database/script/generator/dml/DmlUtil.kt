package com.intellij.database.script.generator.dml

import com.intellij.database.Dbms

/**
 * Writes DML conditions, values as parameters: `a IN (?, ?)` for several rows over one column where IN is supported,
 * else `(a = ? AND b = ?) OR (...)`; a null value is `a IS NULL`.
 */
object DmlGenerator {
  fun generate(task: WhereClauseTask) {
    val b = task.builder
    val rows = task.clause.rows
    // Null for a row that does not have exactly one column.
    val single = rows.map { it.singleOrNull() }
    // A name only when every row has one column and all share it. Null for no rows or mixed rows.
    val column = single.map { it?.first?.name }.distinct().singleOrNull()
    // NULL never matches IN, so IN needs two or more rows and no null value. The !! holds because
    // column is non-null only when every row has one pair.
    if (task.clause.supportsInOperator && rows.size > 1 && column != null && single.all { it!!.second.text != null }) {
      b.identifier(single[0]!!.first.column, column).space().keyword("IN").space().symbol("(")
      single.forEachIndexed { i, item -> if (i > 0) b.symbol(",").space(); b.parameter(item!!.second.text!!) }
      b.symbol(")")
      return
    }
    // No rows write nothing.
    rows.forEachIndexed { i, row ->
      if (i > 0) b.space().keyword("OR").space()
      // Parentheses only where AND sits inside OR.
      val group = rows.size > 1 && row.size > 1
      if (group) b.symbol("(")
      row.forEachIndexed { j, (ref, value) ->
        if (j > 0) b.space().keyword("AND").space()
        b.identifier(ref.column, ref.name).space()
        // = NULL is never true.
        if (value.text == null) b.keywords("IS", "NULL") else b.symbol("=").space().parameter(value.text)
      }
      if (group) b.symbol(")")
    }
  }
}

/** The families share one generator. */
fun dmlGenerator(@Suppress("UNUSED_PARAMETER") dbms: Dbms): DmlGenerator = DmlGenerator
