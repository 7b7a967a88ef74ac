package com.intellij.database.dialects.base.introspector

import com.intellij.database.Dbms
import com.intellij.database.model.SqlObjectBuilder
import com.intellij.database.util.SqlDialects
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.sql.psi.impl.SqlLexer
import com.intellij.sql.psi.impl.parseSqlFile

/** The SQL language support an introspector parses sources with: the dialect's lexer and parser, and the DBMS's object builder. */
class SqlHelper(private val dbms: Dbms, private val project: Project) {
  /**
   * A plain SqlLexer whatever the DBMS; only statements() uses the DBMS's dialect.
   */
  fun createLexer(): Lexer = SqlLexer()

  /** The statements of [text] that are [cls]s. */
  fun <T> statements(text: String, cls: Class<T>): List<T> =
    parseSqlFile("source.sql", text, SqlDialects.getDialect(dbms), project).children.filterIsInstance(cls)

  /**
   * Looked up once, when the helper is made.
   */
  val builder: SqlObjectBuilder = SqlObjectBuilder.EP.forDbms(dbms)

  /** The builder fills what the server's catalog leaves out, and leaves what it gives. */
  val builderContext: SqlObjectBuilder.Context = object : SqlObjectBuilder.Context() {
    // Always true for this context, which is the flag the builder reads.
    override val isIntrospector: Boolean
      get() = true
  }
}
