/*
 * Token types shared by SQL lexing and parsing: punctuation and operators, literal kinds,
 * identifiers, comments, whitespace, statement delimiters and raw input. Each constant is built
 * from a debug name. Symbol tokens use their own text as that name, and the others use an
 * upper-case name. As interface fields they are implicitly public static final, so each type is
 * created once and code matches tokens against these constants, as the highlighter does.
 */
package com.intellij.sql.psi;

/** The symbols, literals, names, comments and whitespace of SQL text. */
public interface SqlCommonTokens {
  SqlTokenType SQL_ASTERISK = new SqlTokenType("*");
  SqlTokenType SQL_COMMA = new SqlTokenType(",");
  SqlTokenType SQL_DOUBLE_COLON = new SqlTokenType("::");
  SqlTokenType SQL_ELLIPSES = new SqlTokenType("..");
  SqlTokenType SQL_LEFT_BRACE = new SqlTokenType("{");
  SqlTokenType SQL_LEFT_BRACKET = new SqlTokenType("[");
  SqlTokenType SQL_LEFT_PAREN = new SqlTokenType("(");
  /**
   * The assignment := is a token type of its own, distinct from SQL_COLON and SQL_OP_EQ.
   */
  SqlTokenType SQL_OP_ASSIGN = new SqlTokenType(":=");
  SqlTokenType SQL_OP_EQ = new SqlTokenType("=");
  SqlTokenType SQL_OP_GT = new SqlTokenType(">");
  SqlTokenType SQL_OP_LT = new SqlTokenType("<");
  SqlTokenType SQL_PERCENT_SIGN = new SqlTokenType("%");
  SqlTokenType SQL_PERIOD = new SqlTokenType(".");
  SqlTokenType SQL_RIGHT_BRACE = new SqlTokenType("}");
  SqlTokenType SQL_RIGHT_BRACKET = new SqlTokenType("]");
  SqlTokenType SQL_RIGHT_PAREN = new SqlTokenType(")");
  SqlTokenType SQL_COLON = new SqlTokenType(":");
  SqlTokenType SQL_SEMICOLON = new SqlTokenType(";");
  SqlTokenType SQL_WHITE_SPACE = new SqlTokenType("WHITE_SPACE");
  SqlTokenType SQL_LINE_COMMENT = new SqlTokenType("SQL_LINE_COMMENT");
  SqlTokenType SQL_BLOCK_COMMENT = new SqlTokenType("SQL_BLOCK_COMMENT");
  /**
   * Dialect line comments have types of their own, so a check against SQL_LINE_COMMENT alone does
   * not match them.
   */
  SqlTokenType MYSQL_LINE_COMMENT = new SqlTokenType("MYSQL_LINE_COMMENT");
  SqlTokenType ORAP_LINE_COMMENT = new SqlTokenType("ORAP_LINE_COMMENT");
  SqlTokenType ORAP_DELIMITER_TOKEN = new SqlTokenType("ORAP_DELIMITER_TOKEN");
  SqlTokenType ORAP_BIG_DELIMITER_TOKEN = new SqlTokenType("ORAP_BIG_DELIMITER_TOKEN");
  SqlTokenType ORAP_SLASH_DELIMITER_TOKEN = new SqlTokenType("ORAP_SLASH_DELIMITER_TOKEN");
  SqlTokenType PG_COPY_TERMINATOR = new SqlTokenType("PG_COPY_TERMINATOR");
  SqlTokenType SQL_INTEGER_TOKEN = new SqlTokenType("SQL_INTEGER_TOKEN");
  SqlTokenType SQL_FLOAT_TOKEN = new SqlTokenType("SQL_FLOAT_TOKEN");
  SqlTokenType SQL_STRING_TOKEN = new SqlTokenType("SQL_STRING_TOKEN");
  SqlTokenType SQL_CUSTOM_LQUOTE = new SqlTokenType("SQL_CUSTOM_LQUOTE");
  SqlTokenType SQL_CUSTOM_RQUOTE = new SqlTokenType("SQL_CUSTOM_RQUOTE");
  SqlTokenType SQL_RAW_INPUT = new SqlTokenType("#SQL_RAW_INPUT");
  /**
   * The formatter keeps an identifier directly followed by SQL_LEFT_PAREN unspaced, so f(x) stays
   * as written.
   */
  SqlTokenType SQL_IDENT = new SqlTokenType("IDENTIFIER");
  /**
   * The operators <=, >=, <> and || are single tokens, not runs of the one-character operator
   * tokens.
   */
  SqlTokenType SQL_OP_PLUS = new SqlTokenType("+");
  SqlTokenType SQL_OP_MINUS = new SqlTokenType("-");
  SqlTokenType SQL_OP_DIV = new SqlTokenType("/");
  SqlTokenType SQL_OP_LE = new SqlTokenType("<=");
  SqlTokenType SQL_OP_GE = new SqlTokenType(">=");
  SqlTokenType SQL_OP_NEQ = new SqlTokenType("<>");
  SqlTokenType SQL_OP_CONCAT = new SqlTokenType("||");
  SqlTokenType SQL_BAD_CHARACTER = new SqlTokenType("BAD_CHARACTER");
}
