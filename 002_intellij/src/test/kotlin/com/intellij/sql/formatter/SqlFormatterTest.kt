/*
 * Runs the SQL formatter on parsed text for several dialects and checks the exact output, then
 * checks the indent given after Enter. The format helper builds a formatting model from the parsed
 * file and the project's code style settings, takes indent options from SqlIndentOptionProvider
 * and formats the whole file range. The indentOnEnter helper inserts a line break, registers the
 * new document with a file parsed from it, and asks SqlLineIndentProvider for the indent at the
 * start of the new line. Settings are read from the project on each call, so a change made inside
 * a test holds for its later calls.
 */
package com.intellij.sql.formatter

import com.intellij.application.options.CodeStyle
import com.intellij.database.Dbms
import com.intellij.database.util.SqlDialects
import com.intellij.formatting.FormatterEx
import com.intellij.formatting.FormattingContext
import com.intellij.formatting.FormattingMode
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings
import com.intellij.sql.psi.impl.parseSqlFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SqlFormatterTest {
  private val project = Project { "test" }

  private fun format(text: String, mode: FormattingMode = FormattingMode.REFORMAT, dbms: Dbms = Dbms.UNKNOWN): String {
    val file = parseSqlFile("t.sql", text, SqlDialects.getDialect(dbms), project)
    val settings = CodeStyle.getSettings(project)
    val model = SqlFormattingModelBuilder().createModel(FormattingContext.create(file, file.textRange, settings, mode))
    val options = SqlIndentOptionProvider().getIndentOptionsByPsiFile(settings, file)!!
    // The last argument is true for every mode except REFORMAT; the indent-only test shows that
    // this mode keeps the existing line breaks.
    return FormatterEx.getInstance().format(model, text, options, settings.defaultRightMargin, file.textRange, mode != FormattingMode.REFORMAT)
  }

  /** The indent of the new line when Enter is pressed at the offset. */
  private fun indentOnEnter(text: String, offset: Int, dbms: Dbms = Dbms.UNKNOWN): String? {
    // The line break goes in at offset, so offset + 1 is the first character of the new line.
    val document = Document(text.substring(0, offset) + "\n" + text.substring(offset))
    // Registering ties the document to a file parsed from its text in the chosen dialect.
    PsiDocumentManager.getInstance(project).register(document) { parseSqlFile("t.sql", it, SqlDialects.getDialect(dbms), project) }
    return SqlLineIndentProvider().getLineIndent(project, Editor(document), null, offset + 1)
  }

  @Test
  fun messySelectIsLaidOut() {
    val text = "select a, b x,\n  coalesce(c, 0) from t1 join t2 on t1.id = t2.id\n" +
               "where exists (select 1 from t3 where t3.id = t1.id) and a = 1\norder by a;\n"
    // Select items after the first align under it, joins indent past from, the exists subquery
    // opens on lines of its own with a four-space indent, and the and goes on its own line two
    // spaces in.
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
    // Even with no line breaks in the input, from and the join each get a line of their own.
    assertEquals("select a\nfrom orders as a\n         left outer join c b on a.c = b.id;\n",
                 format("select a from orders as a left outer join c b on a.c=b.id;\n"))
  }

  @Test
  fun createTableColumnsAligned() {
    val text = "CREATE TABLE t (id INT NOT NULL, name VARCHAR(10) DEFAULT 'a', total DECIMAL(10, 2) NULL, PRIMARY KEY (id)) ENGINE = InnoDB;"
    // Names, types and constraints line up in columns, the element list opens right after the
    // table name, and ENGINE moves to its own line.
    assertEquals("""
      CREATE TABLE t(
          id    INT            NOT NULL,
          name  VARCHAR(10) DEFAULT 'a',
          total DECIMAL(10, 2) NULL,
          PRIMARY KEY (id)
      )
      ENGINE = InnoDB;
    """.trimIndent(), format(text))
    // defaults before nullabilities: both aligned, with types not
    CodeStyle.getSettings(project).getCustomSettings(SqlCodeStyleSettings::class.java).TABLE_TYPES_ALIGN = false
    // With type alignment off, each type follows its name directly, while the DEFAULT values and
    // nullabilities still form columns.
    assertEquals("""
      CREATE TABLE t(
          a INT          DEFAULT 1   NOT NULL,
          bb VARCHAR(10) DEFAULT 'x' NULL
      );
    """.trimIndent(), format("CREATE TABLE t (a INT DEFAULT 1 NOT NULL, bb VARCHAR(10) DEFAULT 'x' NULL);"))
  }

  @Test
  fun indentOnlyKeepsLineBreaks() {
    // Only the indents change: b aligns under a, from and where go to column 0, and the and line
    // goes two spaces in, while the second statement on that line stays as it was.
    val text = "select a,\nb\n  from t\n      where x = 1\n   and y = 2; select 1 from t where z = 3;\n"
    assertEquals("select a,\n       b\nfrom t\nwhere x = 1\n  and y = 2; select 1 from t where z = 3;\n",
                 format(text, FormattingMode.ADJUST_INDENT))
  }

  @Test
  fun indentAfterEnter() {
    val text = "select a,\n       b\nfrom t\nwhere x = 1 and"
    // Offset 9 comes just after "select a,", so the new line aligns with a at seven spaces; offset
    // 24 falls before the t of "from t", giving four; after the trailing and it is six, under x;
    // at offset 0 there is none.
    assertEquals("       ", indentOnEnter(text, 9))
    assertEquals("    ", indentOnEnter(text, 24))
    assertEquals("      ", indentOnEnter(text, text.length))
    assertEquals("", indentOnEnter(text, 0))
  }

  @Test
  fun syntaxErrorIsSurvived() {
    // The incomplete comparison is kept, each statement gets its own line, and the runs of extra
    // spaces collapse.
    assertEquals("select a from t where b =;\nselect 1\n", format("select a from   t where b = ; select 1\n"))
  }

  @Test
  fun mysqlProcedureWithIfLoopAndDeclare() {
    // Each block level indents four, each IF branch puts its statement on a new line, and the
    // wrapped AND of the WHILE condition sits eight past WHILE.
    val text = "CREATE PROCEDURE p(IN n INT, OUT total INT)\nBEGIN\nDECLARE i INT DEFAULT 0;\nIF n < 0 THEN SET total = 0; " +
               "ELSEIF n = 0 THEN SET total = 1; ELSE\nWHILE i < n\nAND total IS NULL DO SET i = i + 1; END WHILE;\nSET total = i;\nEND IF;\nEND;"
    assertEquals("""
      CREATE PROCEDURE p(IN n INT, OUT total INT)
      BEGIN
          DECLARE i INT DEFAULT 0;
          IF n < 0 THEN
              SET total = 0;
          ELSEIF n = 0 THEN
              SET total = 1;
          ELSE
              WHILE i < n
                      AND total IS NULL DO
                  SET i = i + 1;
              END WHILE;
              SET total = i;
          END IF;
      END;
    """.trimIndent(), format(text, dbms = Dbms.MYSQL))
  }

  @Test
  fun postgresFunctionBodyBetweenDollarQuotes() {
    // The dollar-quoted body is laid out as a block with its declarations aligned, while g's
    // single-quoted body, which merely contains dollar signs, stays one literal on its own line.
    val text = "create function f(a int) returns int as \$\$\ndeclare x int := 0; total numeric;\nbegin\n" +
               "for i in 1..3 loop x := x + i; end loop; return x;\nexception when others then return 0;\nend;\n\$\$ language plpgsql;\n" +
               "create function g() returns int language sql as '\$\$ select 1';"
    assertEquals("""
      create function f(a int) returns int as
      ${'$'}${'$'}
      declare
          x     int := 0;
          total numeric;
      begin
          for i in 1..3 loop
              x := x + i;
          end loop;
          return x;
      exception
          when others then return 0;
      end;
      ${'$'}${'$'} language plpgsql;
      create function g() returns int
          language sql as
      '${'$'}${'$'} select 1';
    """.trimIndent(), format(text, dbms = Dbms.POSTGRES))
  }

  @Test
  fun triggerOptionsAndBodyOnLinesOfTheirOwn() {
    // The trigger options each take a line indented four, and the BEGIN block gets its usual body
    // indent.
    assertEquals("""
      CREATE TRIGGER trg
          BEFORE INSERT
          ON orders
          FOR EACH ROW
      BEGIN
          SET NEW.total = NEW.qty * NEW.price;
      END;
    """.trimIndent(), format("CREATE TRIGGER trg BEFORE INSERT ON orders FOR EACH ROW BEGIN SET NEW.total = NEW.qty * NEW.price; END;",
                             dbms = Dbms.MYSQL))
  }

  @Test
  fun mergeBranchesOnLinesOfTheirOwn() {
    // Each WHEN branch starts a line and its action is indented four below it.
    val text = "merge into target t using source s on t.id = s.id when matched then update set t.qty = s.qty " +
               "when not matched then insert (id, qty) values (s.id, s.qty);"
    assertEquals("""
      merge into target t
      using source s on t.id = s.id
      when matched then
          update set t.qty = s.qty
      when not matched then
          insert (id, qty) values (s.id, s.qty);
    """.trimIndent(), format(text))
  }

  @Test
  fun oraclePackageThroughTheDialectsHelper() {
    // In the Oracle dialect, package members and the body block are indented, and each clause of
    // the database link goes on its own line.
    val text = "CREATE PACKAGE BODY emp_pkg AS\ng_count NUMBER := 0;\nFUNCTION get_count RETURN NUMBER IS BEGIN RETURN g_count; END get_count;\n" +
               "BEGIN g_count := 1; END emp_pkg;\nCREATE DATABASE LINK remote CONNECT TO scott IDENTIFIED BY tiger USING 'orcl';"
    assertEquals("""
      CREATE PACKAGE BODY emp_pkg AS
          g_count NUMBER := 0;
          FUNCTION get_count RETURN NUMBER IS
          BEGIN
              RETURN g_count;
          END get_count;
      BEGIN
          g_count := 1;
      END emp_pkg;
      CREATE DATABASE LINK remote
          CONNECT TO scott IDENTIFIED BY tiger
          USING 'orcl';
    """.trimIndent(), format(text, dbms = Dbms.ORACLE))
  }

  @Test
  fun indentOnEnterInsideBeginBlock() {
    val text = "CREATE PROCEDURE p()\nBEGIN\n    SET a = 1;\n    IF a > 0 THEN\n        SET b = 2;\n    END IF;\nEND;"
    // Gives the offset just past the first occurrence of s in the text.
    fun after(s: String) = text.indexOf(s) + s.length
    // After BEGIN or after END IF; the new line gets the body indent; after THEN or inside the IF
    // it goes one level deeper; after the final END it gets none.
    assertEquals("    ", indentOnEnter(text, after("BEGIN"), Dbms.MYSQL))
    assertEquals("        ", indentOnEnter(text, after("THEN"), Dbms.MYSQL))
    assertEquals("        ", indentOnEnter(text, after("SET b = 2;"), Dbms.MYSQL))
    assertEquals("    ", indentOnEnter(text, after("END IF;"), Dbms.MYSQL))
    assertEquals("", indentOnEnter(text, text.length, Dbms.MYSQL))
    val typing = "CREATE PROCEDURE p()\nBEGIN\n    IF a > 0 THEN"
    // The same depth is given while the IF is still open, as while typing.
    assertEquals("        ", indentOnEnter(typing, typing.length, Dbms.MYSQL))
  }
}
