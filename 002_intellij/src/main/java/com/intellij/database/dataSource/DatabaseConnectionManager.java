/*
 * Opens JDBC connections to local data sources and keeps a shared list of those still open.
 * connect opens the JDBC connection through SyncQueue.connect, wraps it as a RemoteConnection and
 * registers a DatabaseConnection; closing that connection takes it off the list before closing the
 * remote side.
 */
package com.intellij.database.dataSource;

import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.remote.jdbc.impl.RemoteConnectionImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Opens the connections to data sources and keeps those open. */
public final class DatabaseConnectionManager {
  private static final DatabaseConnectionManager INSTANCE = new DatabaseConnectionManager();

  /**
   * Copy-on-write, so connections can remove themselves on close while another thread copies the
   * list.
   */
  private final List<DatabaseConnection> myActive = new CopyOnWriteArrayList<>();

  public static @NotNull DatabaseConnectionManager getInstance() {
    return INSTANCE;
  }

  public @NotNull List<DatabaseConnection> getActiveConnections() {
    // An unmodifiable snapshot: connections opened or closed later do not show in it.
    return List.copyOf(myActive);
  }

  /** Connects to the data source's URL, as its user with the password, through the JDBC driver that takes the URL. */
  public @NotNull DatabaseConnection connect(@NotNull LocalDataSource dataSource, @Nullable String password) throws SQLException {
    // If connecting throws, nothing is registered.
    RemoteConnection remote = new RemoteConnectionImpl(SyncQueue.connect(dataSource, password));
    DatabaseConnection connection = new DatabaseConnection() {
      @Override
      public @NotNull DatabaseConnectionPoint getConnectionPoint() {
        return dataSource;
      }

      @Override
      public @NotNull RemoteConnection getRemoteConnection() {
        return remote;
      }

      @Override
      public void close() throws SQLException {
        // Taken off the list first, so it leaves even when closing the remote connection throws.
        myActive.remove(this);
        JdbcNativeUtil.performRemote(remote::close);
      }
    };
    myActive.add(connection);
    return connection;
  }
}
