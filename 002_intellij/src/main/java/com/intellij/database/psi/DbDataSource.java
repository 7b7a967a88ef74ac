package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import org.jetbrains.annotations.NotNull;

/** A data source as the project shows it. */
public interface DbDataSource extends DbElement {
  @Override
  @NotNull DasDataSource getDelegate();
}
