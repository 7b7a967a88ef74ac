package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.psi.DbDataSource;
import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public final class DbSqlUtil {
  private DbSqlUtil() {
  }

  /** The language the data source's code is written in: the SQL dialect of its DBMS. */
  public static @NotNull Language getLanguage(@NotNull DbDataSource dataSource) {
    return getLanguage(dataSource.getDbms());
  }

  public static @NotNull Language getLanguage(@NotNull Dbms dbms) {
    return DbSqlUtilCore.getSqlDialect(dbms);
  }
}
