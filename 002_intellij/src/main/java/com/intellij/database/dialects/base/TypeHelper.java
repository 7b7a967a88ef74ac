package com.intellij.database.dialects.base;

import org.jetbrains.annotations.Nullable;

/** Names a family's type from what JDBC reports of a column: the java.sql.Types code, length, precision and scale. */
public interface TypeHelper {
  @Nullable String getTypeName(int type, int len, int precision, int scale);
}
