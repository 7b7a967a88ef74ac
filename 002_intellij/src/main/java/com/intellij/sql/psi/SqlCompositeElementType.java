package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

/** The type of a node the parser builds. */
public class SqlCompositeElementType extends IElementType {
  /**
   * Node types of every dialect belong to generic SQL, not to the dialect.
   */
  public SqlCompositeElementType(String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
  }
}
