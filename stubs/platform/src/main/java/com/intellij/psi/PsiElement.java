// Stand-in for the IDE platform's com.intellij.psi.PsiElement, holding only what this project calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.Nullable;

/** An element of a file's program structure. */
public interface PsiElement {
  @Nullable PsiElement getParent();

  TextRange getTextRange();

  ASTNode getNode();

  /** The deepest element at the offset, relative to this element's start. */
  @Nullable PsiElement findElementAt(int offset);

  PsiElement[] getChildren();

  String getText();
}
