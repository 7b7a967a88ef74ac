package com.intellij.sql.psi;

/** A call of a function: its name and its arguments. */
public interface SqlFunctionCallExpression extends SqlExpression {
  /** The function called, as far as the file tells it. */
  SqlDefinition getFunctionDefinition();
}
