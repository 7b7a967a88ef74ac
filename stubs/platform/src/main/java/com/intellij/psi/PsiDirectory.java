// Stand-in for the IDE platform's com.intellij.psi.PsiDirectory, holding only what this project calls.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  /** Creates an empty file of that name in the directory; fails when it exists. */
  @NotNull PsiFileSystemItem createFile(@NotNull String name);
}
