// Stand-in for the IDE platform's com.intellij.util.ObjectUtils, holding only what this project calls.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> T chooseNotNull(@Nullable T first, @Nullable T second) {
    return first != null ? first : second;
  }
}
