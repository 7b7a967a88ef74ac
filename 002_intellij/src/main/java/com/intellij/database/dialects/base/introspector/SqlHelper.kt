package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.SqlObjectBuilder
import com.intellij.lexer.Lexer

/** The SQL language support an introspector parses sources with. */
interface SqlHelper {
  fun createLexer(): Lexer
  fun <T> statements(text: String, cls: Class<T>): List<T>
  val builder: SqlObjectBuilder
  val builderContext: SqlObjectBuilder.Context

  /** Where no SQL parser is installed: every use fails, so callers fall back as they do on a source that does not parse. */
  object NONE : SqlHelper {
    private fun missing(): Nothing = throw UnsupportedOperationException("No SQL parser is installed")
    override fun createLexer(): Lexer = missing()
    override fun <T> statements(text: String, cls: Class<T>): List<T> = missing()
    override val builder: SqlObjectBuilder get() = missing()
    override val builderContext: SqlObjectBuilder.Context get() = missing()
  }
}
