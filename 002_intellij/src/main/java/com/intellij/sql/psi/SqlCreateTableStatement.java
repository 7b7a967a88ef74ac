package com.intellij.sql.psi;

/** A parsed CREATE TABLE. */
public interface SqlCreateTableStatement extends SqlCreateStatement, SqlTableDefinition {
}
