// Stand-in for the IDE platform's com.intellij.psi.PsiFile, holding only what this project calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/** A file's syntax tree. */
public interface PsiFile extends PsiElement {
  String getName();

  /** The file it was read from; null for a tree made from text alone. */
  default VirtualFile getVirtualFile() {
    return null;
  }
}
