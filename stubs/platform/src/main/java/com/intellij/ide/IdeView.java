// Stand-in for the IDE platform's com.intellij.ide.IdeView, holding only what this project calls.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdeView {
  /** The data context key the view is found under. */
  String DATA_KEY = "IDEView";

  PsiDirectory @NotNull [] getDirectories();

  @Nullable PsiDirectory getOrChooseDirectory();

  void selectElement(PsiElement element);
}
