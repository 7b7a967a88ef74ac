package com.intellij.database.dialects.base;

import org.jetbrains.annotations.Nullable;

import java.sql.JDBCType;

/** Names a family's type from what JDBC reports of a column: the java.sql.Types code, length, precision and scale. */
public interface TypeHelper {
  /** The type's JDBC name. */
  TypeHelper JDBC_NAMES = (type, len, precision, scale) -> JDBCType.valueOf(type).getName();

  /**
   * type is a java.sql.Types code. JDBC_NAMES ignores the rest and throws for an unknown code.
   */
  @Nullable String getTypeName(int type, int len, int precision, int scale);
}
