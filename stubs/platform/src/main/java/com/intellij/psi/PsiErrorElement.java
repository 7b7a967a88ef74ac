// Stand-in for the IDE platform's com.intellij.psi.PsiErrorElement, holding only what this project calls.
package com.intellij.psi;

/** Where the parser found text it could not read. */
public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
