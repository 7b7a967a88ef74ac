package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/** WHERE and its condition. */
public interface SqlWhereClause extends SqlClause {
  /**
   * Null when WHERE has no condition written yet.
   */
  @Nullable SqlExpression getExpression();
}
