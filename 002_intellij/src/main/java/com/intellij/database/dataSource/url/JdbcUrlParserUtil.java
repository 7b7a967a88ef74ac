package com.intellij.database.dataSource.url;

import com.intellij.database.dataSource.LocalDataSource;
import org.jetbrains.annotations.Nullable;

public final class JdbcUrlParserUtil {
  private JdbcUrlParserUtil() {
  }

  /** The data source's JDBC URL parsed; null for no data source or no JDBC URL. */
  public static @Nullable JdbcUrlParser parsed(@Nullable LocalDataSource dataSource) {
    String url = dataSource == null ? null : dataSource.getUrl();
    // Only jdbc: URLs are parsed; any other gives null.
    return url == null || !url.startsWith("jdbc:") ? null : new JdbcUrlParser(url);
  }
}
