package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column of a grid; of a JDBC result, it also knows the Java class its values are read as. */
public class GridColumn implements JdbcColumnDescriptor {
  private final String myName;
  /**
   * A java.sql.Types code; GridUtilCore.isRowId compares it with Types.ROWID.
   */
  private final int myType;
  private final String myTypeName;
  private final String myJavaClassName;

  public GridColumn(@NotNull String name, int type, @NotNull String typeName) {
    // No Java class is known, so getJavaClassName gives null.
    this(name, type, typeName, null);
  }

  public GridColumn(@NotNull String name, int type, @NotNull String typeName, @Nullable String javaClassName) {
    myName = name;
    myType = type;
    myTypeName = typeName;
    myJavaClassName = javaClassName;
  }

  @Override
  public @Nullable String getJavaClassName() {
    return myJavaClassName;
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
