// Stand-in for the IDE platform's com.intellij.psi.PsiComment, holding only what this project calls.
package com.intellij.psi;

/** A comment token. */
public interface PsiComment extends PsiElement {
}
