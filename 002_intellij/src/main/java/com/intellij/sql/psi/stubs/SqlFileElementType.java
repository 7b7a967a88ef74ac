package com.intellij.sql.psi.stubs;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlLanguage;

/** The type of a SQL file's root node. */
public class SqlFileElementType extends IElementType {
  public static final SqlFileElementType INSTANCE = new SqlFileElementType();

  /**
   * Private so that INSTANCE stays the only root type, named SQL_FILE.
   */
  private SqlFileElementType() {
    super("SQL_FILE", SqlLanguage.INSTANCE);
  }
}
