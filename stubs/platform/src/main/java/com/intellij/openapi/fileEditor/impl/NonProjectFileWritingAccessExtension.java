// Stand-in for the IDE platform's com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessExtension, holding only what this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface NonProjectFileWritingAccessExtension {
  default boolean isWritable(@NotNull VirtualFile file) {
    return false;
  }
}
