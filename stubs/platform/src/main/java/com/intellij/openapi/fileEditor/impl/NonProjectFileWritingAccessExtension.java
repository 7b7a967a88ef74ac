// Stand-in for the IDE platform's com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessExtension, holding only what this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** Says whether a file outside the project may be edited without asking the user first. */
public interface NonProjectFileWritingAccessExtension {
  default boolean isWritable(@NotNull VirtualFile file) {
    return false;
  }
}
