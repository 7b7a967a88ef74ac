package com.intellij.sql.psi;

import com.intellij.lang.Language;

/** Generic SQL, the base of every dialect. */
public class SqlLanguage extends Language {
  /**
   * The single instance; every SQL token and node type refers to it.
   */
  public static final SqlLanguage INSTANCE = new SqlLanguage();

  private SqlLanguage() {
    super("SQL");
  }
}
