package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/** How a database stores identifiers: folded to upper or lower case, kept as written (mixed), or compared exactly. */
public enum Case {
  UPPER, LOWER, MIXED, EXACT;

  /** The case named by a text (any letter case), or {@code defaultCase}. */
  public static @NotNull Case fromString(@Nullable String text, @NotNull Case defaultCase) {
    // Null and unknown names both give the default.
    if (text == null) return defaultCase;
    try {
      // Locale.ROOT: in a Turkish locale "mixed" would upper-case to MİXED and match nothing.
      return valueOf(text.toUpperCase(Locale.ROOT));
    }
    catch (IllegalArgumentException e) {
      return defaultCase;
    }
  }
}
