package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;

/** A column definition inside a parsed CREATE TABLE. */
public interface SqlColumnDefinition extends PsiObject, SqlElement {
}
