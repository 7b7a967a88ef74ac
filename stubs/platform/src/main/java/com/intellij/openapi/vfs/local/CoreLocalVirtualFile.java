// Stand-in for the IDE platform's com.intellij.openapi.vfs.local.CoreLocalVirtualFile, holding only what this project calls.
package com.intellij.openapi.vfs.local;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

/** A file of the local file system. */
public class CoreLocalVirtualFile extends VirtualFile {
  public CoreLocalVirtualFile(@NotNull Path path) {
    super(path);
  }
}
