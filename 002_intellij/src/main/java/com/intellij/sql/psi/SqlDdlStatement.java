package com.intellij.sql.psi;

/** A statement that creates, alters or drops an object. */
public interface SqlDdlStatement extends SqlStatement {
}
