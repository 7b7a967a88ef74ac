package com.intellij.database.util

/**
 * What to introspect: the schemas its clauses select, or every schema when it has none. A clause is a schema name or a
 * `db:schema` path, `*` standing for any name.
 */
class TreePattern(private val schemaNames: Collection<String>) {
  /** The stored form: the clauses separated by `;`. */
  val text: String
    get() = schemaNames.joinToString(";")

  /** Whether a clause selects the schema: its last part other than `*` names it, or it has none (any schema). */
  fun containsSchema(name: String) = schemaNames.isEmpty() || schemaNames.any { clause ->
    clause.split(':').lastOrNull { it.trim() != "*" }?.trim()?.equals(name, true) ?: true
  }
}
