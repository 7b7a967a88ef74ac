// Stand-in for the IDE platform's com.intellij.psi.PsiFileSystemItem, holding only what this project calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
  VirtualFile getVirtualFile();
}
