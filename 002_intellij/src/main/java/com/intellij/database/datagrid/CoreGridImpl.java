package com.intellij.database.datagrid;

import com.intellij.database.run.ui.DataAccessType;
import org.jetbrains.annotations.NotNull;

/** A grid over data it holds from the start (so always ready), with no edits pending: one model for every access. */
public class CoreGridImpl implements CoreGrid<GridRow, GridColumn> {
  private final GridModel<GridRow, GridColumn> myModel;
  private final GridDataHookUp<GridRow, GridColumn> myHookup;
  private final boolean myEditable;

  public CoreGridImpl(@NotNull GridModel<GridRow, GridColumn> model, @NotNull GridDataHookUp<GridRow, GridColumn> hookup, boolean editable) {
    myModel = model;
    myHookup = hookup;
    myEditable = editable;
  }

  /** The condition the rows are filtered by, as typed: this grid shows all the rows it holds, so it keeps none. */
  @Override
  public void setFilterText(@NotNull String text, int caretPosition) {
  }

  @Override
  public @NotNull GridModel<GridRow, GridColumn> getDataModel(@NotNull DataAccessType type) {
    // The access type is ignored; every access sees the model given to the constructor.
    return myModel;
  }

  @Override
  public boolean isEditable() {
    return myEditable;
  }

  @Override
  public boolean isReady() {
    // The data is given at construction, so there is no loading to wait for.
    return true;
  }

  @Override
  public @NotNull GridDataHookUp<GridRow, GridColumn> getDataHookup() {
    return myHookup;
  }
}
