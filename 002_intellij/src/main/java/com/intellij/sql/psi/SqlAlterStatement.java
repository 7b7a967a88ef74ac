package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/** A statement that changes an existing object. */
public interface SqlAlterStatement extends SqlStatement {
  /**
   * The result is nullable: a statement may have no target reference.
   */
  @Nullable SqlReferenceExpression getAlterTargetReference();
}
