// Stand-in for the IDE platform's PathManager, holding only what this project calls.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public final class PathManager {
  private PathManager() {
  }

  /** The IDE's configuration folder: the {@code idea.config.path} system property, else ~/.config/dbide. */
  public static @NotNull String getConfigPath() {
    String path = System.getProperty("idea.config.path");
    return path != null ? path : Path.of(System.getProperty("user.home"), ".config", "dbide").toString();
  }

  /** The path resolved against the IDE's home folder (the {@code idea.home.path} system property, else the working folder). */
  public static @NotNull String getAbsolutePath(@NotNull String path) {
    return Path.of(System.getProperty("idea.home.path", System.getProperty("user.dir"))).resolve(path).normalize().toString();
  }
}
