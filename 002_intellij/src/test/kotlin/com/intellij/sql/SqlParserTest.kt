/*
 * Parses MySQL text into a PSI tree and checks its shape. The dump and find helpers walk ASTNode
 * children through treeNext, skipping whitespace in the dump. The cases cover a select with a
 * join, a subquery and a line comment, the parts of a CREATE TABLE column list along with the DROP
 * target kind, and text with a syntax error that still parses through to the end.
 */
package com.intellij.sql

import com.intellij.database.Dbms
import com.intellij.database.util.SqlDialects
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.sql.psi.SqlFunctionCallExpression
import com.intellij.sql.psi.impl.SqlDropStatementImpl
import com.intellij.database.model.ObjectKind
import com.intellij.sql.psi.impl.parseSqlFile
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SqlParserTest {
  private val project = Project { "test" }

  /**
   * Every test parses as MySQL under the file name t.sql.
   */
  private fun parse(text: String) = parseSqlFile("t.sql", text, SqlDialects.getDialect(Dbms.MYSQL), project)

  /** The tree without whitespace, one node a line; a token shows its text. */
  private fun dump(node: ASTNode, indent: String = "", out: StringBuilder = StringBuilder()): String {
    // A whitespace node adds nothing, and its children are not visited.
    if (node.psi is PsiWhiteSpace) return out.toString()
    // A leaf prints as its type and quoted text, an inner node as its type alone; each depth adds
    // one space to the indent.
    out.append(indent).append(if (node.firstChildNode == null) "${node.elementType} '${node.text}'" else node.elementType.toString()).append('\n')
    var c = node.firstChildNode
    // All calls share one builder, so the string returned at the top is the whole dump.
    while (c != null) { dump(c, "$indent ", out); c = c.treeNext }
    return out.toString()
  }

  /**
   * Depth-first, pre-order search for the first node whose element type prints as the given name;
   * the node itself is checked first.
   */
  private fun find(node: ASTNode, type: String): ASTNode? {
    if (node.elementType.toString() == type) return node
    var c = node.firstChildNode
    while (c != null) { find(c, type)?.let { return it }; c = c.treeNext }
    return null
  }

  @Test
  fun selectWithJoinAndSubquery() {
    val text = "select a, b x from t1 join t2 on t1.id = t2.id\nwhere exists (select 1 from t3) -- c\norder by a;"
    val file = parse(text)
    // The file text must equal the input, so the tree covers every character, the comment and the
    // line breaks included.
    assertEquals(text, file.text)
    // Only the select statement is dumped, and the trailing semicolon is not part of it.
    val tree = dump(find(file, "SQL_SELECT_STATEMENT")!!)
    // EXISTS parses as a function call whose argument is the parenthesized subquery, and the line
    // comment sits in the query expression just before ORDER BY.
    assertEquals("""
      SQL_SELECT_STATEMENT
       SQL_QUERY_EXPRESSION
        SQL_SELECT_CLAUSE
         SELECT 'select'
         SQL_COLUMN_REFERENCE
          IDENTIFIER 'a'
         , ','
         SQL_AS_EXPRESSION
          SQL_COLUMN_REFERENCE
           IDENTIFIER 'b'
          SQL_IDENTIFIER
           IDENTIFIER 'x'
        SQL_TABLE_EXPRESSION
         SQL_FROM_CLAUSE
          FROM 'from'
          SQL_JOIN_EXPRESSION
           SQL_TABLE_REFERENCE
            IDENTIFIER 't1'
           JOIN 'join'
           SQL_TABLE_REFERENCE
            IDENTIFIER 't2'
           SQL_JOIN_CONDITION_CLAUSE
            ON 'on'
            SQL_BINARY_OP_EXPRESSION
             SQL_COLUMN_REFERENCE
              IDENTIFIER 't1'
              . '.'
              IDENTIFIER 'id'
             = '='
             SQL_COLUMN_REFERENCE
              IDENTIFIER 't2'
              . '.'
              IDENTIFIER 'id'
         SQL_WHERE_CLAUSE
          WHERE 'where'
          SQL_FUNCTION_CALL
           SQL_ANY_CALLABLE_REFERENCE
            EXISTS 'exists'
           SQL_ARGUMENT_LIST
            SQL_PARENTHESIZED_QUERY_EXPRESSION
             ( '('
             SQL_QUERY_EXPRESSION
              SQL_SELECT_CLAUSE
               SELECT 'select'
               SQL_NUMERIC_LITERAL
                SQL_INTEGER_TOKEN '1'
              SQL_TABLE_EXPRESSION
               SQL_FROM_CLAUSE
                FROM 'from'
                SQL_TABLE_REFERENCE
                 IDENTIFIER 't3'
             ) ')'
        SQL_LINE_COMMENT '-- c'
        SQL_ORDER_BY_CLAUSE
         ORDER 'order'
         BY 'by'
         SQL_COLUMN_REFERENCE
          IDENTIFIER 'a'
    """.trimIndent() + "\n", tree)
    // The function call resolves its definition under the name exists.
    assertEquals("exists", (find(file, "SQL_FUNCTION_CALL") as SqlFunctionCallExpression).functionDefinition?.name)
  }

  @Test
  fun createTableAndDrop() {
    // Two statements in one text; find returns the first SQL_TABLE_ELEMENT_LIST, the one of CREATE
    // TABLE.
    val file = parse("CREATE TABLE t (id INT NOT NULL, name VARCHAR(10) DEFAULT 'a', PRIMARY KEY (id)) ENGINE = InnoDB; DROP TABLE t;")
    val list = find(file, "SQL_TABLE_ELEMENT_LIST")!!
    assertEquals(listOf("(", "SQL_COLUMN_DEFINITION", ",", "SQL_COLUMN_DEFINITION", ",", "SQL_PRIMARY_KEY_DEFINITION", ")"),
                 list.getChildren(null).filter { it.psi !is PsiWhiteSpace }.map { it.elementType.toString() })
    val column = find(list, "SQL_COLUMN_DEFINITION")!!
    // The first column is id INT NOT NULL: a name, a built-in type, then the NOT NULL constraint.
    assertEquals(listOf("SQL_IDENTIFIER", "SQL_BUILTIN_TYPE_ELEMENT", "SQL_NOT_NULL_CONSTRAINT_DEFINITION"),
                 column.getChildren(null).filter { it.psi !is PsiWhiteSpace }.map { it.elementType.toString() })
    assertTrue(find(file, "SQL_ENGINE_CLAUSE") != null)
    // DROP TABLE parses as the generic drop statement, with TABLE as its target kind.
    assertEquals(ObjectKind.TABLE, (find(file, "SQL_GENERIC_DROP_STATEMENT") as SqlDropStatementImpl).targetType)
  }

  @Test
  fun syntaxErrorIsKeptInTheTree() {
    val text = "select a from where b = ; update t set a = 1"
    val file = parse(text)
    assertEquals(text, file.text)
    // The error element is searched under each top-level child, and the update after the semicolon
    // still parses as a statement of its own.
    assertTrue(generateSequence(file.firstChildNode) { it.treeNext }.any { find(it, "ERROR_ELEMENT")?.psi is PsiErrorElement })
    assertTrue(find(file, "SQL_UPDATE_STATEMENT") != null)
  }
}
