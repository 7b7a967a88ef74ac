package com.intellij.sql.psi;

/** The type of a reference to a named object: a table, a column, a function... */
public class SqlReferenceElementType extends SqlCompositeElementType {
  /**
   * A composite type, so a reference is a node with children, not a token.
   */
  public SqlReferenceElementType(String debugName) {
    super(debugName);
  }
}
