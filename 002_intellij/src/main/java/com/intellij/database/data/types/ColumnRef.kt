package com.intellij.database.data.types

import com.intellij.database.model.DasColumn

/** A column of a table, as a condition names it. */
class ColumnRef(val column: DasColumn) {
  /**
   * Read from the column on each access, so it follows the column's current name.
   */
  val name: String
    get() = column.name
}

/** The columns named, in the order of [names], each matched ignoring case; a name of no column is left out. */
fun toColumnsRef(columns: List<DasColumn>, names: Array<String>): List<ColumnRef> =
  names.mapNotNull { name -> columns.firstOrNull { it.name.equals(name, ignoreCase = true) }?.let(::ColumnRef) }
