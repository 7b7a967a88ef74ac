package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.Nullable;

/** A column of a JDBC result: also the Java class its values are read as. */
public interface JdbcColumnDescriptor extends ColumnDescriptor {
  /**
   * Null where the Java class is not known.
   */
  @Nullable String getJavaClassName();
}
