// Stand-in for the IDE platform's com.intellij.openapi.vfs.local.CoreLocalVirtualFile, holding only what this project calls.
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A file of the local file system. */
public class CoreLocalVirtualFile extends VirtualFile {
  private final Path myPath;

  public CoreLocalVirtualFile(@NotNull Path path) {
    myPath = path.toAbsolutePath().normalize();
  }

  @Override
  public @NotNull String getName() {
    return myPath.getFileName().toString();
  }

  @Override
  public @NotNull String getPath() {
    return myPath.toString();
  }

  @Override
  public byte @NotNull [] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myPath);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CoreLocalVirtualFile && ((CoreLocalVirtualFile)o).myPath.equals(myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }
}
