package com.intellij.sql.psi;

/** An interval: a quantity and its unit (1 DAY). */
public interface SqlIntervalLiteralExpression extends SqlExpression {
}
