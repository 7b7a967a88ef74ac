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

  default int getTextLength() {
    return getText().length();
  }

  default int getStartOffset() {
    return getTextRange().getStartOffset();
  }

  default int getEndOffset() {
    return getTextRange().getEndOffset();
  }

  default int getStartOffsetInParent() {
    PsiElement parent = getParent();
    return parent == null ? 0 : getStartOffset() - parent.getStartOffset();
  }

  default PsiElement getFirstChild() {
    return psi(getNode().getFirstChildNode());
  }

  default PsiElement getLastChild() {
    return psi(getNode().getLastChildNode());
  }

  default PsiElement getNextSibling() {
    return psi(getNode().getTreeNext());
  }

  default PsiElement getPrevSibling() {
    return psi(getNode().getTreePrev());
  }

  /** The element to show when navigating to this one. */
  default PsiElement getNavigationElement() {
    return this;
  }

  private static PsiElement psi(ASTNode node) {
    return node == null ? null : node.getPsi();
  }

  default Project getProject() {
    return getContainingFile().getProject();
  }
}
