package com.intellij.database.dataSource;

import com.intellij.database.remote.jdbc.RemoteConnection;
import org.jetbrains.annotations.NotNull;

/** An open connection to a database. */
public interface DatabaseConnectionCore {
  /**
   * The remote connection that setReadOnly and the manager's close act on.
   */
  @NotNull RemoteConnection getRemoteConnection();
}
