package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbUtil {
  private DbUtil() {
  }

  /** The one shared instance of an equal string, so that model values repeated across objects are kept once. */
  public static @NotNull String intern(@NotNull String s) {
    // After interning, equal strings are one instance.
    return s.intern();
  }

  public static @Nullable String intern2(@Nullable String s) {
    // Null passes through.
    return s == null ? null : s.intern();
  }
}
