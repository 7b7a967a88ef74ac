// Stand-in for the IDE platform's com.intellij.psi.PsiElement, holding only what this project calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.Nullable;

/** An element of a file's syntax tree. */
public interface PsiElement {
  ASTNode getNode();

  String getText();

  TextRange getTextRange();

  PsiElement getParent();

  PsiFile getContainingFile();

  Language getLanguage();

  /** The deepest element at the offset, relative to this element's start. */
  @Nullable PsiElement findElementAt(int offset);

  PsiElement[] getChildren();

  default Project getProject() {
    return getContainingFile().getProject();
  }
}
