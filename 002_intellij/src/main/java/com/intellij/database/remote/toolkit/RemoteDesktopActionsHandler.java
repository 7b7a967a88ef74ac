package com.intellij.database.remote.toolkit;

import java.io.File;
import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote face of {@link RemoteDesktopActions}: exported from the IDE, called by the driver process.
 */
public interface RemoteDesktopActionsHandler extends Remote {
  /**
   * The same actions as RemoteDesktopActions, each also throwing RemoteException, as RMI requires
   * of remote methods.
   */
  void open(File file) throws RemoteException;

  void edit(File file) throws RemoteException;

  void print(File file) throws RemoteException;

  void mail(URI mailtoURL) throws RemoteException;

  void browse(URI uri) throws RemoteException;
}
