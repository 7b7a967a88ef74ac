package com.intellij.database.console.session;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.GuardedRef;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Statement;

/**
 * A session of a data source: its connections go to the search path it was given. The consoles and the data editor that
 * keep sessions don't run in this program; a session only connects.
 */
public final class DatabaseSession implements DataRequest.Owner {
  private final LocalDataSource myTarget;
  private final String myPassword;
  private final SearchPath mySearchPath;
  private final boolean myReadOnly;

  DatabaseSession(@NotNull LocalDataSource target, @Nullable String password, @Nullable SearchPath searchPath, boolean readOnly) {
    myTarget = target;
    myPassword = password;
    mySearchPath = searchPath;
    myReadOnly = readOnly;
  }

  public @NotNull DatabaseConnectionPoint getTarget() {
    return myTarget;
  }

  /** A new connection of the session, read-only if the session is, switched to its search path; closing it ends it. */
  public @NotNull GuardedRef<DatabaseConnection> connect() throws Exception {
    DatabaseConnection connection = DatabaseConnectionManager.getInstance().connect(myTarget, myPassword);
    // The outcome is not checked, and the connection is returned either way.
    if (myReadOnly) DbImplUtil.tryToSetReadOnly(connection, true);
    // The JDBC switch is tried first. The dialect's SQL runs only when that reports failure, and a
    // null SQL leaves the connection unswitched.
    if (mySearchPath != null && !DbImplUtil.switchSchemaThroughJdbc(mySearchPath, connection, myTarget)) {
      String sql = DbImplUtil.getSearchPathSql(mySearchPath, myTarget, DbImplUtil.getDatabaseDialect(myTarget));
      if (sql != null) {
        // try-with-resources closes the statement even when execute throws.
        try (Statement statement = connection.getRemoteConnection().createStatement()) {
          statement.execute(sql);
        }
      }
    }
    // The caller owns the connection, and closing the returned ref closes it.
    return new GuardedRef<>(connection, connection::close);
  }
}
