// Stand-in for the IDE platform's com.intellij.openapi.vfs.VirtualFile, holding only what this project calls.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A file as the IDE sees it: here, a file or folder of the local file system. */
public class VirtualFile {
  private final Path myPath;

  public VirtualFile(@NotNull Path path) {
    myPath = path.toAbsolutePath().normalize();
  }

  public @NotNull String getName() {
    Path name = myPath.getFileName();
    return name == null ? myPath.toString() : name.toString();
  }

  /** The part of the name after its last dot; null for a name without one. */
  public @Nullable String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public @NotNull String getPath() {
    // On Windows this path has backslashes, while the platform's paths always use /.
    return myPath.toString();
  }

  public boolean isDirectory() {
    return Files.isDirectory(myPath);
  }

  public @NotNull Path toNioPath() {
    return myPath;
  }

  public byte @NotNull [] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myPath);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile other && myPath.equals(other.myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  @Override
  public String toString() {
    return getPath();
  }
}
