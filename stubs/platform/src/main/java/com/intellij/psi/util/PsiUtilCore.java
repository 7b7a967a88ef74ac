// Stand-in for the IDE platform's com.intellij.psi.util.PsiUtilCore, holding only what this project calls.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  /**
   * Elements inside a file give null here; the platform returns their file's.
   */
  public static @Nullable VirtualFile getVirtualFile(@Nullable PsiElement element) {
    return element instanceof PsiFileSystemItem item ? item.getVirtualFile() : null;
  }

  public static @Nullable IElementType getElementType(@Nullable PsiElement element) {
    return element == null || element.getNode() == null ? null : element.getNode().getElementType();
  }
}
