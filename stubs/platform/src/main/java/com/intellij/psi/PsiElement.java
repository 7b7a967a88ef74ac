// Stand-in for the IDE platform's com.intellij.psi.PsiElement, holding only what this project calls.
package com.intellij.psi;

/** A node of a parsed source tree. */
public interface PsiElement {
  PsiElement[] getChildren();

  String getText();
}
