// Stand-in for the IDE platform's com.intellij.util.ObjectUtils, holding only what this project calls.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  /** The first non-null argument, or null. */
  @SafeVarargs
  public static <T> @Nullable T coalesce(T... values) {
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }

  public static <T> T chooseNotNull(@Nullable T first, @Nullable T second) {
    return first != null ? first : second;
  }
}
