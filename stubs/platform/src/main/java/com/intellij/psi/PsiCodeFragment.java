// Stand-in for the IDE platform's com.intellij.psi.PsiCodeFragment, holding only what this project calls.
package com.intellij.psi;

/** A piece of code edited outside a file, such as a grid cell's. */
public interface PsiCodeFragment extends PsiFile {
}
