package com.intellij.database.model.properties;

import org.jetbrains.annotations.Nullable;

/**
 * How much introspection loads: 1 names only, 2 also the object details, 3 everything including sources.
 */
public enum Level {
  L1(1), L2(2), L3(3);

  public final int level;

  Level(int level) {
    this.level = level;
  }

  /** The level of a stored number, or null when the text is no known level. */
  public static @Nullable Level of(@Nullable String text) {
    for (Level l : values()) {
      // Compares as text, so "2" gives L2 but " 2" or "02" gives null, and so does a null text.
      if (String.valueOf(l.level).equals(text)) return l;
    }
    return null;
  }
}
