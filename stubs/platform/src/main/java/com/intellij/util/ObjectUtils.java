// Stand-in for the IDE platform's com.intellij.util.ObjectUtils, holding only what this project calls.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> @Nullable T tryCast(@Nullable Object obj, @NotNull Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> @Nullable T chooseNotNull(@Nullable T first, @Nullable T second) {
    return first != null ? first : second;
  }

  public static <T> @NotNull T notNull(@Nullable T value, @NotNull T defaultValue) {
    return value != null ? value : defaultValue;
  }

  /** The first non-null argument, or null. */
  @SafeVarargs
  public static <T> @Nullable T coalesce(T... values) {
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }
}
