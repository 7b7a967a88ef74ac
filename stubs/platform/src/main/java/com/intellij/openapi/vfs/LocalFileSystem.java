// Stand-in for the IDE platform's com.intellij.openapi.vfs.LocalFileSystem, holding only what this project calls.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/** The files on this machine's disks; there is no cache here, so every lookup sees the disk as it is. */
public class LocalFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    try {
      Path file = Path.of(path);
      return Files.exists(file) ? new VirtualFile(file) : null;
    }
    catch (InvalidPathException e) {
      return null;
    }
  }

  public @Nullable VirtualFile refreshAndFindFileByNioFile(@NotNull Path path) {
    return Files.exists(path) ? new VirtualFile(path) : null;
  }

  public @Nullable VirtualFile refreshAndFindFileByPath(@NotNull String path) {
    return findFileByPath(path);
  }
}
