// Stand-in for the IDE platform's VirtualFile, holding only what this project calls.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

/** A file of the local file system. */
public final class VirtualFile {
  private final Path myPath;

  VirtualFile(@NotNull Path path) {
    myPath = path;
  }

  public @NotNull Path toNioPath() {
    return myPath;
  }

  public @NotNull String getPath() {
    return myPath.toString().replace('\\', '/');
  }
}
