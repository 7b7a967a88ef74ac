// Stand-in for the IDE platform's com.intellij.openapi.fileChooser.impl.FileChooserUtil, holding only what this project calls.
package com.intellij.openapi.fileChooser.impl;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.Map;
import java.util.WeakHashMap;

public final class FileChooserUtil {
  /**
   * Held only in memory here, unlike the platform, which keeps the path in persisted properties.
   */
  private static final Map<Project, Path> ourLastOpened = new WeakHashMap<>();

  private FileChooserUtil() {
  }

  public static synchronized @Nullable Path getLastOpenedFile(@Nullable Project project) {
    return ourLastOpened.get(project);
  }

  public static synchronized void setLastOpenedFile(@Nullable Project project, @Nullable Path file) {
    ourLastOpened.put(project, file);
  }
}
