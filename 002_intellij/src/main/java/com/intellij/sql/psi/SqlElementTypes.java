package com.intellij.sql.psi;

/** All element types of SQL: tokens and nodes. */
public interface SqlElementTypes extends SqlTokens, SqlCompositeElementTypes {
}
