package com.intellij.database.model;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source as the read-only model shows it.
 */
public interface DasDataSource {
  /**
   * Null when the data source has no id.
   */
  @Nullable String getUniqueId();

  @NotNull Dbms getDbms();
}
