package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.RawConnectionConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a connection is opened to: a data source with its driver.
 */
public interface DatabaseConnectionPoint extends RawConnectionConfig {
  /**
   * Null when there is no driver; driver options then take their defaults.
   */
  @Nullable DatabaseDriver getDatabaseDriver();

  @NotNull Dbms getDbms();

  boolean isReadOnly();

  @NotNull SchemaControl getSchemaControl();

  /** The data source the connection is opened to. */
  @NotNull LocalDataSource getDataSource();
}
