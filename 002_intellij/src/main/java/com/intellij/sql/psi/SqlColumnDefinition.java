package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;
import com.intellij.psi.PsiElement;

/** A column definition inside a parsed CREATE TABLE. */
public interface SqlColumnDefinition extends DasObject, PsiElement {
}
