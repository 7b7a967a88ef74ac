// Stand-in for the IDE platform's com.intellij.psi.PsiWhiteSpace, holding only what this project calls.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
