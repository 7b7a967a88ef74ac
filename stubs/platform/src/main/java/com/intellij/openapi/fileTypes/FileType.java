// Stand-in for the IDE platform's com.intellij.openapi.fileTypes.FileType, holding only what this project calls.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

/** The type of a file, known by its name. */
public interface FileType {
  @NotNull String getName();
}
