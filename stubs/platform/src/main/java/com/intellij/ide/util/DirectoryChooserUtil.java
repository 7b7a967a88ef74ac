// Stand-in for the IDE platform's com.intellij.ide.util.DirectoryChooserUtil, holding only what this project calls.
package com.intellij.ide.util;

import com.intellij.ide.IdeView;
import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.Nullable;

public final class DirectoryChooserUtil {
  private DirectoryChooserUtil() {
  }

  /** The view's only directory; with several, the first (the platform asks the user instead). */
  public static @Nullable PsiDirectory getOrChooseDirectory(IdeView view) {
    PsiDirectory[] directories = view.getDirectories();
    return directories.length == 0 ? null : directories[0];
  }
}
