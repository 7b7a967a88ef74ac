package com.intellij.sql.dialects.mysql;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;

/** MySQL keywords of generated columns and online index builds. */
public interface MysqlTokens {
  /**
   * Keyword types only; each constant's suffix is its word.
   */
  IElementType MYSQL_STORED = SqlKeywordTokenType.of("STORED");
  IElementType MYSQL_VIRTUAL = SqlKeywordTokenType.of("VIRTUAL");
  IElementType MYSQL_ONLINE = SqlKeywordTokenType.of("ONLINE");
  IElementType MYSQL_OFFLINE = SqlKeywordTokenType.of("OFFLINE");
}
