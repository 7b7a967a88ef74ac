package com.intellij.sql.psi;

/** An expression. */
public interface SqlExpression extends SqlElement {
}
