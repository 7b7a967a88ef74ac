package com.intellij.sql.psi;

/** A statement that changes data: INSERT, UPDATE or DELETE. */
public interface SqlDmlStatement extends SqlStatement {
}
