package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

import java.sql.Types;

public final class GridUtilCore {
  private GridUtilCore() {
  }

  /** Whether the column holds the row's address (a ROWID pseudo-column) rather than a value. */
  public static boolean isRowId(@NotNull GridColumn column) {
    // Only the Types code counts; the type name is not looked at.
    return column.getType() == Types.ROWID;
  }
}
