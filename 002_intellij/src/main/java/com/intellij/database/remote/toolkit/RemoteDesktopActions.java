package com.intellij.database.remote.toolkit;

import java.io.File;
import java.net.URI;

/**
 * The desktop actions a driver process may ask for (java.awt.Desktop's).
 */
public interface RemoteDesktopActions {
  void open(File file);

  void edit(File file);

  void print(File file);

  /**
   * Takes a mailto URI, as Desktop.mail does.
   */
  void mail(URI mailtoURL);

  void browse(URI uri);
}
