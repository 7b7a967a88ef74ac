package com.intellij.database.model.properties

/** A column type as the server spells it ([specification], e.g. {@code int(11) unsigned}) and its bare [typeName] ({@code int}). */
data class DataType(val specification: String, val typeName: String) {
  /**
   * Prints the full specification as written, not the bare type name.
   */
  override fun toString() = specification
}
