package com.intellij.sql.psi;

/** A keyword of a dialect that also stands as a name where a name is expected. */
public class SqlIdentifierKeywordTokenType extends SqlTokenType {
  /**
   * The keyword itself serves as the token's debug name.
   */
  public SqlIdentifierKeywordTokenType(String word) {
    super(word);
  }
}
