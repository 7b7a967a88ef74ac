package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

/** Token types of the SQL lexer. */
public interface SqlTokens {
  IElementType SQL_LEFT_PAREN = new IElementType("(", null);
  IElementType SQL_RIGHT_PAREN = new IElementType(")", null);
  IElementType SQL_COLON = new IElementType(":", null);
}
