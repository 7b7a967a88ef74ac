/*
 * Keyword types come from SqlKeywordTokenType.of with the word's text, and node types are
 * SqlCompositeElementType objects named after their fields. OraFormatterHelper gives blocks to
 * three of the node types; ORA_MEMBER_FUNCTION_DEFINITION has no case there, so it is left to the
 * common blocks.
 */
package com.intellij.sql.dialects.oracle;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;

/** Oracle's keywords of database links, and the nodes of its own statements: packages, database links, records, member routines. */
public interface OraTypes {
  IElementType ORA_AUTHENTICATED = SqlKeywordTokenType.of("AUTHENTICATED");
  IElementType ORA_CONNECT = SqlKeywordTokenType.of("CONNECT");
  IElementType ORA_IDENTIFIED = SqlKeywordTokenType.of("IDENTIFIED");
  IElementType ORA_USING = SqlKeywordTokenType.of("USING");

  SqlCompositeElementType ORA_CREATE_PACKAGE_STATEMENT = new SqlCompositeElementType("ORA_CREATE_PACKAGE_STATEMENT");
  SqlCompositeElementType ORA_CREATE_DATABASE_LINK_STATEMENT = new SqlCompositeElementType("ORA_CREATE_DATABASE_LINK_STATEMENT");
  SqlCompositeElementType ORA_RECORD_DEFINITION = new SqlCompositeElementType("ORA_RECORD_DEFINITION");
  SqlCompositeElementType ORA_MEMBER_FUNCTION_DEFINITION = new SqlCompositeElementType("ORA_MEMBER_FUNCTION_DEFINITION");
}
