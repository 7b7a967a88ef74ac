/*
 * Answers which connection points of a data source have open connections by filtering the
 * process-wide connection manager's active connections.
 */
package com.intellij.database.console;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** The drivers a project's connections run in: here, the connection manager's open connections. */
public final class JdbcDriverManager {
  private static final JdbcDriverManager INSTANCE = new JdbcDriverManager();

  public static @NotNull JdbcDriverManager getDriverManager(@NotNull Project project) {
    // The project is not consulted; every project gets the same instance.
    return INSTANCE;
  }

  /** What the data source's open connections are opened to. */
  public @NotNull List<DatabaseConnectionPoint> getActiveConfigurations(@NotNull LocalDataSource dataSource) {
    List<DatabaseConnectionPoint> result = new ArrayList<>();
    for (DatabaseConnection connection : DatabaseConnectionManager.getInstance().getActiveConnections()) {
      // Compares data sources by identity, so only that very object matches; a point appears once
      // per open connection, so two connections to it give two entries.
      if (connection.getConnectionPoint().getDataSource() == dataSource) result.add(connection.getConnectionPoint());
    }
    return result;
  }
}
