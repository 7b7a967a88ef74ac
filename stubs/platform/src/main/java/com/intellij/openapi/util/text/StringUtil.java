// Stand-in for the IDE platform's StringUtil, holding only what this project calls.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public final class StringUtil {
  private StringUtil() {
  }

  public static @NotNull String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }

  public static @Nullable String nullize(@Nullable String s) {
    return isEmpty(s) ? null : s;
  }

  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(@Nullable String s) {
    return !isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(@Nullable String s) {
    return s == null || s.trim().isEmpty();
  }

  public static @NotNull String toLowerCase(@NotNull String s) {
    return s.toLowerCase(Locale.ROOT);
  }

  public static @NotNull String toUpperCase(@NotNull String s) {
    return s.toUpperCase(Locale.ROOT);
  }

  /** Splits at \n, \r\n or \r. */
  public static String @NotNull [] splitByLines(@NotNull String s) {
    return s.split("\r\n|\r|\n");
  }

  public static int parseInt(@Nullable String s, int defaultValue) {
    if (s == null) return defaultValue;
    try {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Doubles the mnemonic marks, so that {@code _} and {@code &} show literally in a menu item. */
  public static @NotNull String escapeMnemonics(@NotNull String text) {
    return text.replace("_", "__").replace("&", "&&");
  }
}
