package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.RawDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source as a project's PSI shows it: the data source it stands for, whose id and DBMS it has.
 */
public interface DbDataSource extends DasDataSource {
  @NotNull RawDataSource getDelegate();

  @Override
  default @Nullable String getUniqueId() {
    return getDelegate().getUniqueId();
  }

  @Override
  default @NotNull Dbms getDbms() {
    return getDelegate().getDbms();
  }
}
