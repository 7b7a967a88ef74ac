package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService;
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.AsyncUtil;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * Refreshes data sources in the background: the introspector of the data source's DBMS reads the server again into the
 * data source's model.
 */
public final class SyncQueue {
  /** What a refresh found: the model, and the errors the introspector met and passed over. */
  public record SyncResult(@NotNull BasicModModel model, @NotNull List<Exception> errors) {
  }

  private SyncQueue() {
  }

  public static @NotNull AsyncTask<SyncResult> synchronize(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return AsyncTask.run(AsyncUtil.getPoolExecutor(), () -> {
      Dbms dbms = dataSource.getDbms();
      // Only MySQL-family DBMSes have an introspector here; any other fails the task with this
      // exception.
      if (!dbms.isMysql()) throw new IllegalStateException("No introspector for " + dbms.getDisplayName());
      DBIntrospector introspector = new MysqlBaseIntrospector.Factory(dbms)
        .createIntrospector(dbms, project, DbSrcModelStorageService.getInstance().createFactory(project, dataSource.getUniqueId()));
      // Set up before connecting, starting from the data source's current model, which may be
      // null, and its scope.
      BasicModModel model = introspector.init(dataSource.getModel(), dataSource, dataSource.getIntrospectionScope());
      // Opened without a password, so the URL has to carry one if the server needs it; closed when
      // introspection ends, even if it throws.
      try (Connection connection = connect(dataSource)) {
        introspector.introspect(connection);
      }
      catch (SQLException e) {
        // Wrapped unchecked so it fails the task; the data source then keeps its old model.
        throw new IllegalStateException(e.getMessage(), e);
      }
      // Reached only after introspection succeeded.
      dataSource.setModel(model);
      return new SyncResult(model, introspector.getErrors());
    });
  }

  /** A JDBC connection to the data source's URL as its user; the URL's properties give the rest (the password among them). */
  public static @NotNull Connection connect(@NotNull LocalDataSource dataSource) throws SQLException {
    return connect(dataSource, null);
  }

  /** A JDBC connection to the data source's URL as its user, with the password when one is given. */
  public static @NotNull Connection connect(@NotNull LocalDataSource dataSource, @Nullable String password) throws SQLException {
    Properties info = new Properties();
    // Entries are left out rather than set to null, because Properties rejects null values.
    if (dataSource.getUsername() != null) info.setProperty("user", dataSource.getUsername());
    if (password != null) info.setProperty("password", password);
    // DriverManager picks the registered driver that accepts the URL.
    return DriverManager.getConnection(dataSource.getUrl(), info);
  }
}
