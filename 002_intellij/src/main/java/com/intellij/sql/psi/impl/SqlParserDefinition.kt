package com.intellij.sql.psi.impl

import com.intellij.database.util.SqlDialects
import com.intellij.lang.Language
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.sql.dialects.SqlLanguageDialect

/** SQL files are read by the SQL parser, in their dialect (the generic one for plain SQL). */
class SqlParserDefinition : ParserDefinition {
  /**
   * A language that is not a SQL dialect is parsed in the generic dialect.
   */
  override fun createFile(name: String, text: CharSequence, language: Language, project: Project): PsiFile =
    parseSqlFile(name, text, language as? SqlLanguageDialect ?: SqlDialects.getGenericDialect(), project)
}
