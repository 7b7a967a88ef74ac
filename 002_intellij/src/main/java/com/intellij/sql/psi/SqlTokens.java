/*
 * Gathers whitespace and the three line-comment token types, plus block comments, into sets, so
 * code can skip or test them together.
 */
package com.intellij.sql.psi;

import com.intellij.psi.tree.TokenSet;

/** All tokens of SQL: symbols, literals and keywords. */
public interface SqlTokens extends SqlCommonTokens, SqlCommonKeywords {
  TokenSet WS_OR_COMMENTS = TokenSet.create(SQL_WHITE_SPACE, SQL_LINE_COMMENT, SQL_BLOCK_COMMENT, MYSQL_LINE_COMMENT, ORAP_LINE_COMMENT);
  TokenSet LINE_COMMENT_TOKENS = TokenSet.create(SQL_LINE_COMMENT, MYSQL_LINE_COMMENT, ORAP_LINE_COMMENT);
}
