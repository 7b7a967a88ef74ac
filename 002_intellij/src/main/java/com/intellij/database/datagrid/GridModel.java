package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The columns and rows a grid shows. */
public class GridModel<R, C> {
  private final List<C> myColumns;
  private final List<R> myRows;

  /**
   * The lists are kept as given, not copied.
   */
  public GridModel(@NotNull List<C> columns, @NotNull List<R> rows) {
    myColumns = columns;
    myRows = rows;
  }

  /** The column at the index; null past the columns. */
  public @Nullable C getColumn(@NotNull ModelIndex<C> index) {
    int i = index.asInteger();
    // A negative index also gives null, never an exception.
    return i >= 0 && i < myColumns.size() ? myColumns.get(i) : null;
  }

  public int getRowCount() {
    return myRows.size();
  }
}
