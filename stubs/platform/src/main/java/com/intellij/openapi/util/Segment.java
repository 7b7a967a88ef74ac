// Stand-in for the IDE platform's com.intellij.openapi.util.Segment, holding only what this project calls.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();

  int getEndOffset();
}
