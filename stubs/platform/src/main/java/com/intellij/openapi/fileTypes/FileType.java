// Stand-in for the IDE platform's com.intellij.openapi.fileTypes.FileType, holding only what this project calls.
package com.intellij.openapi.fileTypes;

/** A kind of file. */
public interface FileType {
  String getName();
}
