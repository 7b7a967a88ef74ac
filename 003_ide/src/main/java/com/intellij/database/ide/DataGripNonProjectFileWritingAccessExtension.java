/*
 * Returns true for every file passed in, whatever its location, so this extension never marks a
 * file as not writable.
 */
package com.intellij.database.ide;

import com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessExtension;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class DataGripNonProjectFileWritingAccessExtension implements NonProjectFileWritingAccessExtension {
  @Override
  public boolean isWritable(@NotNull VirtualFile file) {
    return true;
  }
}
