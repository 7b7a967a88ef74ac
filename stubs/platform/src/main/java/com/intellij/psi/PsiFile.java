// Stand-in for the IDE platform's com.intellij.psi.PsiFile, holding only what this project calls.
package com.intellij.psi;

/** The program structure of a file: its root element. */
public interface PsiFile extends PsiElement {
}
