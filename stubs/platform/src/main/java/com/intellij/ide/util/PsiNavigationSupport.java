// Stand-in for the IDE platform's PsiNavigationSupport, holding only what this project calls.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public final class PsiNavigationSupport {
  private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

  public static @NotNull PsiNavigationSupport getInstance() {
    return INSTANCE;
  }

  /** Opening a file here hands it to the desktop's own editor, where there is one. */
  public @NotNull Navigatable createNavigatable(@NotNull Project project, @NotNull VirtualFile file, int offset) {
    // Ignores offset; the platform's navigatable places the caret there.
    return requestFocus -> {
      if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) return;
      try {
        Desktop.getDesktop().open(new File(file.getPath()));
      }
      catch (IOException ignored) {
      }
    };
  }
}
