package com.intellij.database.dataSource;

import com.intellij.database.model.DasDataSource;
import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * A data source that connects to a database server.
 */
public class LocalDataSource implements DasDataSource {
  /** The icon of the data source, before any decoration for its state. */
  public @NotNull Icon getBaseIcon() {
    return DatabaseIcons.Dbms;
  }
}
