package com.intellij.database.remote.jdbc.helpers;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/** What a family's JDBC driver needs beyond plain JDBC. */
public class JdbcHelper {
  private final Dbms myDbms;

  public JdbcHelper(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  /** Whether LIKE takes an ESCAPE clause; Hive's does not. */
  public boolean supportsEscape() {
    // Decided by the DBMS alone: every family but Hive gets true.
    return !myDbms.isHive();
  }
}
