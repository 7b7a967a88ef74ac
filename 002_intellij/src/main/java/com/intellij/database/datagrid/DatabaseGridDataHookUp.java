package com.intellij.database.datagrid;

import com.intellij.database.dataSource.LocalDataSource;
import org.jetbrains.annotations.NotNull;

/** A grid's data read from a data source's table: rows and columns (ALTER TABLE) both change. */
public class DatabaseGridDataHookUp implements GridDataHookUp<GridRow, GridColumn>, GridMutator.ColumnsMutator<GridRow, GridColumn>,
                                               DataRequest.Owner {
  private final LocalDataSource myDataSource;

  public DatabaseGridDataHookUp(@NotNull LocalDataSource dataSource) {
    myDataSource = dataSource;
  }

  public @NotNull LocalDataSource getDataSource() {
    return myDataSource;
  }

  @Override
  public @NotNull GridMutator<GridRow, GridColumn> getMutator() {
    // The hookup writes its own edits, so its mutator is never null and can change columns too.
    return this;
  }
}
