package com.intellij.database.dialects.oracle.model;

import org.jetbrains.annotations.Nullable;

/**
 * An Oracle constraint: it belongs to a table. A compile-only type of the Oracle model, which has no implementation here.
 */
public interface OraConstraint {
  /**
   * May be null; check it before use.
   */
  @Nullable
  OraTable getTable();
}
