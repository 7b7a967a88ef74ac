package com.intellij.database.remote.jdbc;

import com.intellij.database.remote.toolkit.RemoteDesktopActionsHandler;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The JDBC driver as loaded in the separate driver process, seen from the IDE through RMI.
 */
public interface RemoteDriver extends Remote {
  /** Hands the driver process the IDE-side object that performs desktop actions (open a link...) for it. */
  void setDesktopActionsHandler(RemoteDesktopActionsHandler handler) throws RemoteException;
}
