package com.intellij.sql.psi;

/** An expression whose value is a result set: a query. */
public interface SqlResultSetExpression extends SqlExpression {
}
