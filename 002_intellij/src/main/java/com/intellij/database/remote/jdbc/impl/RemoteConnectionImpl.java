/*
 * Runs, in the driver process, each call of the remote connection on the wrapped JDBC connection
 * and returns its result unchanged; an SQLException from the driver reaches the caller as it is.
 * The methods leave out the interface's RemoteException, as they run locally on the driver's
 * objects.
 */
package com.intellij.database.remote.jdbc.impl;

import com.intellij.database.remote.jdbc.RemoteConnection;
import org.jetbrains.annotations.NotNull;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/** The driver process's side of a connection: each call goes to the driver's JDBC connection. */
public final class RemoteConnectionImpl implements RemoteConnection {
  private final Connection myConnection;

  public RemoteConnectionImpl(@NotNull Connection connection) {
    myConnection = connection;
  }

  @Override
  public String getSchema() throws SQLException {
    return myConnection.getSchema();
  }

  @Override
  public void setSchema(String schema) throws SQLException {
    myConnection.setSchema(schema);
  }

  @Override
  public String getCatalog() throws SQLException {
    return myConnection.getCatalog();
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    myConnection.setCatalog(catalog);
  }

  @Override
  public Statement createStatement() throws SQLException {
    // The statement is the driver's own object, returned without a wrapper.
    return myConnection.createStatement();
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    myConnection.setReadOnly(readOnly);
  }

  @Override
  public void close() throws SQLException {
    myConnection.close();
  }
}
