package com.intellij.database.remote.jdbc;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;

/** A JDBC connection as opened in the driver process, seen from the IDE through RMI. */
public interface RemoteConnection extends Remote {
  /**
   * Every call crosses to the driver process, so any of them may also fail with RemoteException.
   */
  String getSchema() throws RemoteException, SQLException;

  void setSchema(String schema) throws RemoteException, SQLException;

  String getCatalog() throws RemoteException, SQLException;

  void setCatalog(String catalog) throws RemoteException, SQLException;

  /** A statement of the connection, to run SQL on the server. */
  Statement createStatement() throws RemoteException, SQLException;

  void setReadOnly(boolean readOnly) throws RemoteException, SQLException;

  void close() throws RemoteException, SQLException;
}
