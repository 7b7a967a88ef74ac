// Stand-in for the IDE platform's com.intellij.psi.PsiFile, holding only what this project calls.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

/** A file's syntax tree. */
public interface PsiFile extends PsiElement, UserDataHolder {
  String getName();

  /** The file it was read from; null for a tree made from text alone. */
  default VirtualFile getVirtualFile() {
    return null;
  }

  /** The type of the file: the files of its language. */
  default FileType getFileType() {
    String name = getLanguage().getID();
    return () -> name;
  }
}
