package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** A node of a SQL file's tree. */
public interface SqlElement extends PsiElement {
}
