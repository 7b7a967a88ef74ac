package com.intellij.database.script.generator

/** Quotes and unquotes identifiers of one database family. */
class NamingService(private val quote: Char) {
  /** `a``b` gives a`b; a name without quotes stays as it is. */
  fun unquoteIdentifier(name: String): String =
    if (name.length >= 2 && name.first() == quote && name.last() == quote)
      /**
       * Only a name that both starts and ends with the quote is unwrapped, and doubled quotes
       * inside become one. A lone quote character has length 1 and comes back unchanged.
       */
      name.substring(1, name.length - 1).replace("$quote$quote", "$quote")
    else name

  /** a`b gives `a``b`; a plain identifier (letters, digits and `_`, not starting with a digit) stays as it is. */
  fun quoteIdentifier(name: String): String =
    if (name.matches(PLAIN)) name else "$quote${name.replace("$quote", "$quote$quote")}$quote"

  private companion object {
    /**
     * matches() must fit the whole name, so an empty name is quoted, giving two quote characters.
     */
    val PLAIN = Regex("[A-Za-z_][A-Za-z0-9_]*")
  }
}
