/*
 * Checks that the indent size set for SqlLanguage reaches both a generic-dialect file, whose
 * language is SqlLanguage itself, and a MySQL-dialect file, so files in a dialect take the base
 * SQL indent options.
 */
package com.intellij.sql.formatter

import com.intellij.database.Dbms
import com.intellij.database.util.SqlDialects
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.sql.psi.SqlLanguage
import com.intellij.sql.psi.impl.parseSqlFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class SqlIndentOptionProviderTest {
  private val project = Project { "test" }

  @Test
  fun dialectAndGenericFiles() {
    // A fresh CodeStyleSettings, so the indent size set on the next line is the only change.
    val settings = CodeStyleSettings()
    settings.getLanguageIndentOptions(SqlLanguage.INSTANCE).INDENT_SIZE = 2
    val provider = SqlIndentOptionProvider()
    val generic = parseSqlFile("g.sql", "select 1", SqlDialects.getGenericDialect(), project)
    val mysql = parseSqlFile("m.sql", "select 1", SqlDialects.getDialect(Dbms.MYSQL), project)
    assertSame(SqlLanguage.INSTANCE, generic.language)
    assertEquals(2, provider.getIndentOptionsByPsiFile(settings, generic)!!.INDENT_SIZE)
    assertEquals(2, provider.getIndentOptionsByPsiFile(settings, mysql)!!.INDENT_SIZE)
  }
}
