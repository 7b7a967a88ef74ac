// Stand-in for the IDE platform's com.intellij.openapi.vfs.VfsUtilCore, holding only what this project calls.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class VfsUtilCore {
  private VfsUtilCore() {
  }

  /** The file's text, read as UTF-8. */
  public static @NotNull String loadText(@NotNull VirtualFile file) throws IOException {
    // The platform reads with the file's own charset instead.
    return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
  }
}
