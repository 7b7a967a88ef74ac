package com.intellij.sql.psi;

/** A parsed GRANT. */
public interface SqlGrantStatement extends SqlStatement {
}
