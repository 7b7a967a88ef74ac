package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/** An open connection to a data source, counted by {@link DatabaseConnectionManager} until it is closed. */
public interface DatabaseConnection extends DatabaseConnectionCore {
  @NotNull DatabaseConnectionPoint getConnectionPoint();

  /**
   * The DBMS family of the point the connection was opened to, not one read from the open
   * connection.
   */
  default @NotNull Dbms getDbms() {
    return getConnectionPoint().getDbms();
  }

  /**
   * Switches only the remote connection; the connection point's own read-only flag is left as it
   * is.
   */
  default void setReadOnly(boolean readOnly) throws Exception {
    getRemoteConnection().setReadOnly(readOnly);
  }

  void close() throws SQLException;
}
