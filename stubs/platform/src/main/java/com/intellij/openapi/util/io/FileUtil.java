// Stand-in for the IDE platform's com.intellij.openapi.util.io.FileUtil, holding only what this project calls.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class FileUtil {
  private FileUtil() {
  }

  /** The path with / for separators. */
  public static @NotNull String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  /** "~" and a path starting with "~/" are taken as the user's home and a path under it. */
  public static @NotNull String expandUserHome(@NotNull String path) {
    if (path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")) {
      return System.getProperty("user.home") + path.substring(1);
    }
    return path;
  }
}
