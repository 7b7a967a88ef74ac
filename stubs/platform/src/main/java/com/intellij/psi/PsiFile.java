// Stand-in for the IDE platform's com.intellij.psi.PsiFile, holding only what this project calls.
package com.intellij.psi;

/** A file's syntax tree. */
public interface PsiFile extends PsiElement {
  String getName();
}
