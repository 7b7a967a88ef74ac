package com.intellij.database.util

/** What to introspect: the schemas named here, or every schema when none is named. */
class TreePattern(private val schemaNames: Collection<String>) {
  /** The stored form: the names separated by `;`. */
  val text: String
    get() = schemaNames.joinToString(";")

  fun containsSchema(name: String) = schemaNames.isEmpty() || schemaNames.any { it.equals(name, true) }
}
