package com.intellij.database.script.generator

/** Quotes and unquotes identifiers of one database family. */
class NamingService(private val quote: Char) {
  /** `a``b` gives a`b; a name without quotes stays as it is. */
  fun unquoteIdentifier(name: String): String =
    if (name.length >= 2 && name.first() == quote && name.last() == quote)
      name.substring(1, name.length - 1).replace("$quote$quote", "$quote")
    else name
}
