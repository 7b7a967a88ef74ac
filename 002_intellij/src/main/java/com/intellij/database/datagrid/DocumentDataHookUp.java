package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

/** A grid's data kept in a text document (a CSV file open in the editor) rather than a database: rows and columns both change. */
public class DocumentDataHookUp implements GridDataHookUp<GridRow, GridColumn>, GridMutator.ColumnsMutator<GridRow, GridColumn> {
  @Override
  public @NotNull GridMutator<GridRow, GridColumn> getMutator() {
    // Never null: the hookup itself writes edits back, columns included.
    return this;
  }
}
