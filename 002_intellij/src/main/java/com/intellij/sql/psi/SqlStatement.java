package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** A parsed SQL statement. */
public interface SqlStatement extends PsiElement {
}
