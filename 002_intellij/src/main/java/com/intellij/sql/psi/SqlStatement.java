package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** A statement. */
public interface SqlStatement extends PsiElement {
}
