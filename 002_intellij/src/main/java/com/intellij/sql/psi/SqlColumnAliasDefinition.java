package com.intellij.sql.psi;

/** An expression given a column name by AS. */
public interface SqlColumnAliasDefinition extends SqlExpression {
}
