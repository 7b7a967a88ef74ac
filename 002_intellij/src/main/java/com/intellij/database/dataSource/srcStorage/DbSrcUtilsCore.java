package com.intellij.database.dataSource.srcStorage;

import org.jetbrains.annotations.NotNull;

public final class DbSrcUtilsCore {
  private DbSrcUtilsCore() {
  }

  /** The hash of a text by its characters, the same for equal texts of any CharSequence type. */
  public static int hashCode(@NotNull CharSequence text) {
    int h = 0;
    for (int i = 0; i < text.length(); i++) {
      h = 31 * h + text.charAt(i);
    }
    return h;
  }
}
