package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** An expression. */
public interface SqlExpression extends PsiElement {
}
