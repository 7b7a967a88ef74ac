package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** The definition of a named object. */
public interface SqlDefinition extends PsiElement {
  String getName();
}
