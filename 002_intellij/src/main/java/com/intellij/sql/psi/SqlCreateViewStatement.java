package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** A parsed CREATE VIEW; its query, when present. */
public interface SqlCreateViewStatement extends SqlCreateStatement {
  PsiElement getQueryExpression();
}
