package com.intellij.sql.psi;

/** A parsed CREATE VIEW; its query, when present. */
public interface SqlCreateViewStatement extends SqlCreateStatement, SqlTableDefinition {
}
