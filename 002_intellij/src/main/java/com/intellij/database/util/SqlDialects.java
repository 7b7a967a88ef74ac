package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.sql.dialects.SqlLanguageDialect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SQL dialects: one a database family, and the generic one for files of no family. */
public final class SqlDialects {
  /**
   * Concurrent, so two threads asking for the same family at once still share one dialect.
   */
  private static final Map<Dbms, SqlLanguageDialect> DIALECTS = new ConcurrentHashMap<>();

  private SqlDialects() {
  }

  public static SqlLanguageDialect getGenericDialect() {
    return getDialect(Dbms.UNKNOWN);
  }

  public static boolean isGenericDialect(SqlLanguageDialect dialect) {
    return dialect == getGenericDialect();
  }

  public static SqlLanguageDialect getDialect(Dbms dbms) {
    // One dialect per family, made on first use and kept. isGenericDialect compares by identity
    // and depends on this.
    return DIALECTS.computeIfAbsent(dbms, d -> new SqlLanguageDialect(d == Dbms.UNKNOWN ? "GenericSQL" : d.getName(), d));
  }
}
