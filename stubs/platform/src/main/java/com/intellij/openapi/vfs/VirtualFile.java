// Stand-in for the IDE platform's com.intellij.openapi.vfs.VirtualFile, holding only what this project calls.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/** A file as the IDE sees it. */
public abstract class VirtualFile {
  public abstract @NotNull String getName();

  public abstract @NotNull String getPath();

  public abstract byte @NotNull [] contentsToByteArray() throws IOException;

  @Override
  public String toString() {
    return getPath();
  }
}
