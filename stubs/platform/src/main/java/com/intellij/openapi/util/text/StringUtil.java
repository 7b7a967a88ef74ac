// Stand-in for the IDE platform's com.intellij.openapi.util.text.StringUtil, holding only what this project calls.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public final class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  /** English plural of a noun: "schema" gives "schemas", "index" gives "indices", "entry" gives "entries". */
  public static @NotNull String pluralize(@NotNull String word) {
    String lower = word.toLowerCase();
    if (lower.isEmpty()) return word;
    if (lower.endsWith("ex") || lower.endsWith("ix")) return word.substring(0, word.length() - 2) + "ices";
    if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh")) return word + "es";
    if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
      return word.substring(0, word.length() - 1) + "ies";
    }
    return word + "s";
  }

  /** Upper-cases the first letter of each word, or of the first word only when {@code allWords} is false. */
  public static @NotNull String capitalizeWords(@NotNull String text, boolean allWords) {
    StringBuilder sb = new StringBuilder(text.length());
    boolean start = true, first = true;
    for (char c : text.toCharArray()) {
      if (Character.isWhitespace(c)) {
        start = true;
        sb.append(c);
        continue;
      }
      sb.append(start && (allWords || first) ? Character.toUpperCase(c) : c);
      if (start) first = false;
      start = false;
    }
    return sb.toString();
  }

  public static @NotNull String notNullize(@Nullable String s) {
    return s == null ? "" : s;
  }

  public static @Nullable String nullize(@Nullable String s) {
    return isEmpty(s) ? null : s;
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
