// Stand-in for the IDE platform's com.intellij.psi.PsiElement, holding only what this project calls.
package com.intellij.psi;

public interface PsiElement {
}
