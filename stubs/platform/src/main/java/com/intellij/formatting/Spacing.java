// Stand-in for the IDE platform's com.intellij.formatting.Spacing, holding only what this project calls.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;

/** The whitespace wanted between two adjacent blocks. */
public class Spacing {
  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final boolean myReadOnly;
  private final TextRange myDependency;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines, boolean readOnly,
                  TextRange dependency) {
    myMinSpaces = minSpaces;
    myMaxSpaces = maxSpaces;
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myReadOnly = readOnly;
    myDependency = dependency;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, false, null);
  }

  /** Keeps the whitespace as it is. */
  public static Spacing createSafeSpacing(boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(0, Integer.MAX_VALUE, 0, keepLineBreaks, keepBlankLines, true, null);
  }

  /** Breaks the line when the text of the dependency range ends up holding a line feed. */
  public static Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, TextRange dependency, boolean keepLineBreaks,
                                                 int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, 0, keepLineBreaks, keepBlankLines, false, dependency);
  }

  public int getMinSpaces() {
    return myMinSpaces;
  }

  public int getMaxSpaces() {
    return myMaxSpaces;
  }

  public int getMinLineFeeds() {
    return myMinLineFeeds;
  }

  public boolean shouldKeepLineFeeds() {
    return myKeepLineBreaks;
  }

  public int getKeepBlankLines() {
    return myKeepBlankLines;
  }

  public boolean isReadOnly() {
    return myReadOnly;
  }

  public TextRange getDependency() {
    return myDependency;
  }
}
