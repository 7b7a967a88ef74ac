package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

/** A token of SQL text. */
public class SqlTokenType extends IElementType {
  /**
   * Tokens of every dialect share the generic SQL language.
   */
  public SqlTokenType(String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
  }

  /** A token that the text does not hold but the parser puts in. */
  public static class Synthetic extends SqlTokenType {
    public Synthetic(String debugName) {
      super(debugName);
    }
  }
}
