// Stand-in for the IDE platform's com.intellij.util.ArrayUtil, holding only what this project calls.
package com.intellij.util;

import java.util.Objects;

public final class ArrayUtil {
  private ArrayUtil() {
  }

  /** The index of the first element equal to the value, or -1. */
  public static <T> int indexOf(T[] array, T value) {
    for (int i = 0; i < array.length; i++) {
      if (Objects.equals(array[i], value)) return i;
    }
    return -1;
  }
}
