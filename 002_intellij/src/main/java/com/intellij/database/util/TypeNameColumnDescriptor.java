package com.intellij.database.util;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;

import java.sql.Types;

/** A column known by its type's name alone: it is named after it, of no JDBC type in particular. */
public final class TypeNameColumnDescriptor implements ColumnDescriptor {
  private final String myTypeName;

  public TypeNameColumnDescriptor(@NotNull String typeName) {
    myTypeName = typeName;
  }

  @Override
  public @NotNull String getName() {
    // The type name doubles as the column's name.
    return myTypeName;
  }

  @Override
  public int getType() {
    // There is no JDBC type code to go by, so the type name carries all that is known.
    return Types.OTHER;
  }

  @Override
  public @NotNull String getTypeName() {
    return myTypeName;
  }
}
