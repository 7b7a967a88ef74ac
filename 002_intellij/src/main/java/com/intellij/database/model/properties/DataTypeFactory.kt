package com.intellij.database.model.properties

/** Reads a type specification. */
object DataTypeFactory {
  /** The type name is the text before the first '(' or blank, in lower case. */
  @JvmStatic
  fun of(specification: String): DataType {
    // E.g. "INT(11) unsigned" gives "int"; with no '(' or blank the whole text is the name.
    val end = specification.indexOfFirst { it == '(' || it == ' ' }.let { if (it == -1) specification.length else it }
    return DataType(specification, specification.substring(0, end).lowercase())
  }
}
