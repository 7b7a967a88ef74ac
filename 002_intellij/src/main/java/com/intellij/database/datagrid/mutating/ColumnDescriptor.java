package com.intellij.database.datagrid.mutating;

import org.jetbrains.annotations.NotNull;

/** A column as a result set describes it: its name, its java.sql.Types code and its type's name in the family. */
public interface ColumnDescriptor {
  @NotNull String getName();

  /**
   * Compared with java.sql.Types constants, such as Types.ROWID.
   */
  int getType();

  @NotNull String getTypeName();
}
