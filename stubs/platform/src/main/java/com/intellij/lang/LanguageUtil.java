// Stand-in for the IDE platform's com.intellij.lang.LanguageUtil, holding only what this project calls.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.Nullable;

public final class LanguageUtil {
  private LanguageUtil() {
  }

  /** The language a file is parsed in: an in-memory file's own; files on disk are not parsed by language here. */
  public static @Nullable Language getLanguageForPsi(@Nullable Project project, @Nullable VirtualFile file) {
    return file instanceof LightVirtualFile light ? light.getLanguage() : null;
  }
}
