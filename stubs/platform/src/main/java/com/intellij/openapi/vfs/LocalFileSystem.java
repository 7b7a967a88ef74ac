// Stand-in for the IDE platform's LocalFileSystem, holding only what this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.local.CoreLocalVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;

public final class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static @NotNull LocalFileSystem getInstance() {
    return INSTANCE;
  }

  /** The file at {@code path}, or null when nothing is there. */
  public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path path) {
    return Files.exists(path) ? new CoreLocalVirtualFile(path) : null;
  }
}
