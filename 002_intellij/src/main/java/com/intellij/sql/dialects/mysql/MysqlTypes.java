/*
 * Gives each MySQL word that the object builders read its own IElementType, made by
 * SqlKeywordTokenType.of from the word's text, so a builder can test a node's elementType against
 * these fields. For example, matchPhrase(nodes, i, MYSQL_NOT, MYSQL_DETERMINISTIC) over NOT, a
 * whitespace node and DETERMINISTIC skips the whitespace and returns 3. Interface fields are
 * implicitly public, static and final, so each type is made once when the interface is
 * initialized.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;

/** The MySQL tokens the object builders read: the keywords are the words' keyword types, the symbols those of SQL. */
public interface MysqlTypes {
  IElementType MYSQL_ADMIN = SqlKeywordTokenType.of("ADMIN");
  IElementType MYSQL_AT = SqlKeywordTokenType.of("AT");
  IElementType MYSQL_AUTO_INCREMENT = SqlKeywordTokenType.of("AUTO_INCREMENT");
  IElementType MYSQL_BINARY = SqlKeywordTokenType.of("BINARY");
  IElementType MYSQL_CHAR = SqlKeywordTokenType.of("CHAR");
  IElementType MYSQL_CHARACTER = SqlKeywordTokenType.of("CHARACTER");
  IElementType MYSQL_CHARSET = SqlKeywordTokenType.of("CHARSET");
  IElementType MYSQL_COLLATE = SqlKeywordTokenType.of("COLLATE");
  IElementType MYSQL_COMMENT = SqlKeywordTokenType.of("COMMENT");
  IElementType MYSQL_CONTAINS = SqlKeywordTokenType.of("CONTAINS");
  IElementType MYSQL_DEFINER = SqlKeywordTokenType.of("DEFINER");
  IElementType MYSQL_DETERMINISTIC = SqlKeywordTokenType.of("DETERMINISTIC");
  IElementType MYSQL_DISABLE = SqlKeywordTokenType.of("DISABLE");
  IElementType MYSQL_ENABLE = SqlKeywordTokenType.of("ENABLE");
  IElementType MYSQL_ENDS = SqlKeywordTokenType.of("ENDS");
  IElementType MYSQL_ENGINE = SqlKeywordTokenType.of("ENGINE");
  IElementType MYSQL_EVERY = SqlKeywordTokenType.of("EVERY");
  IElementType MYSQL_FUNCTION = SqlKeywordTokenType.of("FUNCTION");
  IElementType MYSQL_GRANT = SqlKeywordTokenType.of("GRANT");
  IElementType MYSQL_MODIFIES = SqlKeywordTokenType.of("MODIFIES");
  /**
   * NO and NOT are separate types, so a phrase must name the one its text uses.
   */
  IElementType MYSQL_NO = SqlKeywordTokenType.of("NO");
  IElementType MYSQL_NOT = SqlKeywordTokenType.of("NOT");
  IElementType MYSQL_ON = SqlKeywordTokenType.of("ON");
  IElementType MYSQL_PRESERVE = SqlKeywordTokenType.of("PRESERVE");
  IElementType MYSQL_PROCEDURE = SqlKeywordTokenType.of("PROCEDURE");
  IElementType MYSQL_PROXY = SqlKeywordTokenType.of("PROXY");
  IElementType MYSQL_READS = SqlKeywordTokenType.of("READS");
  IElementType MYSQL_SLAVE = SqlKeywordTokenType.of("SLAVE");
  IElementType MYSQL_SQL = SqlKeywordTokenType.of("SQL");
  IElementType MYSQL_STARTS = SqlKeywordTokenType.of("STARTS");
  IElementType MYSQL_TABLE = SqlKeywordTokenType.of("TABLE");
  IElementType MYSQL_TO = SqlKeywordTokenType.of("TO");
  /**
   * These two are the shared SQL symbol types themselves, so a comma or = token of the generic
   * lexer matches them under the identity comparison that matchPhrase uses.
   */
  IElementType MYSQL_COMMA = SqlTokens.SQL_COMMA;
  IElementType MYSQL_OP_EQ = SqlTokens.SQL_OP_EQ;
}
