package com.intellij.database.datagrid;

import com.intellij.database.run.ui.DataAccessType;
import org.jetbrains.annotations.NotNull;

/** A grid of rows R and columns C: its data, where the data comes from, and its state. */
public interface CoreGrid<R, C> {
  void setFilterText(@NotNull String text, int caretPosition);

  /**
   * The type says which access the model serves; an implementation may give one model for all.
   */
  @NotNull GridModel<R, C> getDataModel(@NotNull DataAccessType type);

  boolean isEditable();

  /** False while the grid is loading its data. */
  boolean isReady();

  @NotNull GridDataHookUp<R, C> getDataHookup();
}
