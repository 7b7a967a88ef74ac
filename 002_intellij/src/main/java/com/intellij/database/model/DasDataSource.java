package com.intellij.database.model;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/**
 * A data source as the read-only model shows it.
 */
public interface DasDataSource {
  @NotNull Dbms getDbms();
}
