package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A data source as the project shows it: the data source it stands for, whose id and DBMS it has. */
public interface DbDataSource extends DbElement, DasDataSource {
  @Override
  @NotNull DasDataSource getDelegate();

  /**
   * Id and DBMS are read from the delegate on each call, so they always follow it.
   */
  @Override
  default @Nullable String getUniqueId() {
    return getDelegate().getUniqueId();
  }

  @Override
  default @NotNull Dbms getDbms() {
    return getDelegate().getDbms();
  }
}
