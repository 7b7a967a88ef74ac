/*
 * Writes the MySQL family's DDL for tables and columns. Each producer adds statements through
 * newCoding, and the shared columnDefinition renders one column, so creating a table, adding a
 * column and altering a column all emit the same text. Alterations compare from with to and emit
 * only the statements for parts that differ.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.Coding
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.ElementProducer
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.properties.ColumnKind
import com.intellij.database.script.generator.ScriptingOptionStatic

/**
 * Writes the columns in order, then engine and comment only when they are set.
 */
class MysqlBaseCreateTable(context: ScriptingContext, val element: MysqlBaseTable) : ElementProducer(context) {
  override fun produce() {
    newCoding {
      +"create table" + qName(element)
      // The compact-definition scripting option decides how definitions lays out the column list.
      definitions(element.columns.map { columnDefinition(it) }, context.options[ScriptingOptionStatic.USE_COMPACT_DEFINITION])
      element.engine?.let { +"engine" + it }
      element.comment?.let { +"comment" + literal(it) }
    }
  }
}

/** Alters table [element] into [to]: a rename, then a new comment. */
class MysqlBaseAlterTable(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseTable>) : ElementProducer(context) {
  val element: MysqlBaseTable = elements.from
  val to: MysqlBaseTable = elements.to

  override fun produce() {
    // The rename comes first, so the comment statement below names the table by to, its name after
    // the rename.
    if (element.name != to.name) newCoding { +"alter table" + qName(element) + "rename to" + qName(to) }
    // A removed comment (null) is written as an empty literal, which clears it on the server.
    if (element.comment != to.comment) newCoding { +"alter table" + qName(to) + "comment" + literal(to.comment ?: "") }
  }
}

/** Adds column [element] to its table. */
class MysqlBaseCreateColumn(context: ScriptingContext, val element: MysqlBaseTableColumn) : ElementProducer(context) {
  override fun produce() {
    // `!!` requires the column to have a parent table.
    newCoding { +"alter table" + qName(element.parent!!) + "add column" + columnDefinition(element) }
  }
}

/** Alters column [element] into [to]: its definition, under its new name when it has one. */
class MysqlBaseAlterColumn(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseTableColumn>) : ElementProducer(context) {
  val element: MysqlBaseTableColumn = elements.from
  val to: MysqlBaseTableColumn = elements.to

  override fun produce() {
    val definition = columnDefinition(to)
    // The rendered definitions are compared, so any change of type, nullability, default,
    // generation, auto-increment, on-update or comment emits a statement; equal names and text
    // emit none.
    if (element.name == to.name && columnDefinition(element) == definition) return
    newCoding {
      +"alter table" + qName(to.parent!!)
      // A renamed column uses change column with the old name, then the full new definition: a
      // renamed to b gives "change column a b int".
      if (element.name == to.name) +"modify column" + definition else +"change column" + name(element.name) + definition
    }
  }
}

/** `name type [not null] [default x | as (x) virtual|stored] [auto_increment] [on update x] [comment '...']`. */
internal fun ElementProducer.columnDefinition(column: MysqlBaseTableColumn): String = Coding(context).apply {
  +name(column.name)
  // Without a type, the definition goes straight on to its options.
  column.dasType?.let { +it.specification }
  if (column.notNull) +"not null"
  // The column kind decides what the expression means: a default for a normal column, the
  // generating expression otherwise.
  column.defaultExpression?.let {
    when (column.columnKind) {
      ColumnKind.NORMAL -> +"default" + it
      ColumnKind.GENERATED_VIRTUAL -> +"as ($it) virtual"
      ColumnKind.GENERATED_STORED -> +"as ($it) stored"
    }
  }
  // Only the keyword is written; the stored next value is not.
  if (column.autoIncrement != null) +"auto_increment"
  column.onUpdate?.let { +"on update" + it }
  column.comment?.let { +"comment" + literal(it) }
}.toString()
