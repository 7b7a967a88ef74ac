package com.intellij.sql.formatter

import com.intellij.application.options.CodeStyle
import com.intellij.database.util.SqlDialects
import com.intellij.formatting.FormatterEx
import com.intellij.formatting.FormattingContext
import com.intellij.formatting.FormattingMode
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.sql.psi.impl.parseSqlFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SqlFormatterTest {
  private val project = Project { "test" }

  private fun format(text: String, mode: FormattingMode = FormattingMode.REFORMAT): String {
    val file = parseSqlFile("t.sql", text, SqlDialects.getGenericDialect(), project)
    val settings = CodeStyle.getSettings(project)
    val model = SqlFormattingModelBuilder().createModel(FormattingContext.create(file, file.textRange, settings, mode))
    val options = SqlIndentOptionProvider().getIndentOptionsByPsiFile(settings, file)!!
    return FormatterEx.getInstance().format(model, text, options, settings.defaultRightMargin, file.textRange, mode != FormattingMode.REFORMAT)
  }

  /** The indent of the new line when Enter is pressed at the offset. */
  private fun indentOnEnter(text: String, offset: Int): String? {
    val document = Document(text.substring(0, offset) + "\n" + text.substring(offset))
    PsiDocumentManager.getInstance(project).register(document) { parseSqlFile("t.sql", it, SqlDialects.getGenericDialect(), project) }
    return SqlLineIndentProvider().getLineIndent(project, Editor(document), null, offset + 1)
  }

  @Test
  fun messySelectIsLaidOut() {
    val text = "select a, b x,\n  coalesce(c, 0) from t1 join t2 on t1.id = t2.id\n" +
               "where exists (select 1 from t3 where t3.id = t1.id) and a = 1\norder by a;\n"
    assertEquals("""
      select a, b x,
             coalesce(c, 0)
      from t1
               join t2 on t1.id = t2.id
      where exists (
          select 1
          from t3
          where t3.id = t1.id
      )
        and a = 1
      order by a;
    """.trimIndent() + "\n", format(text))
  }

  @Test
  fun aliasedTablesJoined() {
    assertEquals("select a\nfrom orders as a\n         left outer join c b on a.c = b.id;\n",
                 format("select a from orders as a left outer join c b on a.c=b.id;\n"))
  }

  @Test
  fun createTableColumnsAligned() {
    val text = "CREATE TABLE t (id INT NOT NULL, name VARCHAR(10) DEFAULT 'a', total DECIMAL(10, 2) NULL, PRIMARY KEY (id)) ENGINE = InnoDB;"
    assertEquals("""
      CREATE TABLE t(
          id    INT            NOT NULL,
          name  VARCHAR(10) DEFAULT 'a',
          total DECIMAL(10, 2) NULL,
          PRIMARY KEY (id)
      )
      ENGINE = InnoDB;
    """.trimIndent(), format(text))
  }

  @Test
  fun indentOnlyKeepsLineBreaks() {
    val text = "select a,\nb\n  from t\n      where x = 1\n   and y = 2; select 1 from t where z = 3;\n"
    assertEquals("select a,\n       b\nfrom t\nwhere x = 1\n  and y = 2; select 1 from t where z = 3;\n",
                 format(text, FormattingMode.ADJUST_INDENT))
  }

  @Test
  fun indentAfterEnter() {
    val text = "select a,\n       b\nfrom t\nwhere x = 1 and"
    assertEquals("       ", indentOnEnter(text, 9))
    assertEquals("    ", indentOnEnter(text, 24))
    assertEquals("      ", indentOnEnter(text, text.length))
    assertEquals("", indentOnEnter(text, 0))
  }

  @Test
  fun syntaxErrorIsSurvived() {
    assertEquals("select a from t where b =;\nselect 1\n", format("select a from   t where b = ; select 1\n"))
  }
}
