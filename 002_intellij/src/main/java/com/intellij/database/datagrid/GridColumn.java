package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;

/** A column of a grid. */
public class GridColumn implements ColumnDescriptor {
  private final String myName;
  private final int myType;
  private final String myTypeName;

  public GridColumn(@NotNull String name, int type, @NotNull String typeName) {
    myName = name;
    myType = type;
    myTypeName = typeName;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public int getType() {
    return myType;
  }

  @Override
  public @NotNull String getTypeName() {
    return myTypeName;
  }
}
