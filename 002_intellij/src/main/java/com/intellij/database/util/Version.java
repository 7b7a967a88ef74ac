package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

/**
 * A version as a list of numbers (major, minor, patch...), compared part by part; missing parts count as 0.
 */
public final class Version implements Comparable<Version> {
  public static final Version ZERO = new Version();

  private final int[] parts;

  public Version(int... parts) {
    // Copied, so later changes to the caller's array don't change this version.
    this.parts = parts.clone();
  }

  public static @NotNull Version of(int... parts) {
    return new Version(parts);
  }

  /** Reads the leading numbers of a text such as {@code 10.11.19-MariaDB}; a text without any gives {@link #ZERO}. */
  public static @NotNull Version parse(@Nullable String text) {
    if (text == null) return ZERO;
    int[] parts = new int[0];
    int i = 0, n = text.length();
    while (i < n && !Character.isDigit(text.charAt(i))) i++;
    while (i < n && Character.isDigit(text.charAt(i))) {
      int start = i;
      while (i < n && Character.isDigit(text.charAt(i))) i++;
      parts = Arrays.copyOf(parts, parts.length + 1);
      // At most nine digits of a part are read, which always fits an int: "1234567890" gives
      // 123456789.
      parts[parts.length - 1] = Integer.parseInt(text.substring(start, Math.min(i, start + 9)));
      // A dot continues only when a digit follows it: "8.0.x" gives 8.0, and "10.11.19-MariaDB"
      // gives 10.11.19.
      if (i + 1 < n && text.charAt(i) == '.' && Character.isDigit(text.charAt(i + 1))) i++;
      else break;
    }
    return new Version(parts);
  }

  public int get(int index) {
    return index < parts.length ? parts[index] : 0;
  }

  public int getMajor() { return get(0); }
  public int getMinor() { return get(1); }

  public boolean isOrGreater(int... parts) {
    return compareTo(new Version(parts)) >= 0;
  }

  @Override
  public int compareTo(@NotNull Version o) {
    for (int i = 0, n = Math.max(parts.length, o.parts.length); i < n; i++) {
      int c = Integer.compare(get(i), o.get(i));
      if (c != 0) return c;
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version)o) == 0;
  }

  @Override
  public int hashCode() {
    int n = parts.length;
    while (n > 0 && parts[n - 1] == 0) n--;
    return Arrays.hashCode(Arrays.copyOf(parts, n));
  }

  /** The first {@code min} to {@code max} parts joined by dots (missing parts up to {@code min} as 0). */
  public @NotNull String toString(int min, int max) {
    // For example, toString(2, 3) gives "5.0" for version 5 and "1.2.3" for 1.2.3.4.
    int n = Math.min(Math.max(parts.length, min), max);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) sb.append(i == 0 ? "" : ".").append(get(i));
    return sb.toString();
  }

  @Override
  public String toString() {
    // Every part is shown, at least one, so ZERO prints as "0".
    return toString(1, Math.max(parts.length, 1));
  }
}
