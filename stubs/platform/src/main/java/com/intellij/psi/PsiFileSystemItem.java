// Stand-in for the IDE platform's com.intellij.psi.PsiFileSystemItem, holding only what this project calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

/** A file or folder; here it stands outside any file's tree, so it has no parent, range, node, children or text. */
public interface PsiFileSystemItem extends PsiElement {
  VirtualFile getVirtualFile();

  @Override
  default PsiElement getParent() {
    return null;
  }

  @Override
  default TextRange getTextRange() {
    return null;
  }

  @Override
  default ASTNode getNode() {
    return null;
  }

  @Override
  default PsiElement findElementAt(int offset) {
    return null;
  }

  @Override
  default PsiElement[] getChildren() {
    return new PsiElement[0];
  }

  @Override
  default String getText() {
    return null;
  }
}
