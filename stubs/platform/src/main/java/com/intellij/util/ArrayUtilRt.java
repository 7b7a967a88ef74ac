// Stand-in for the IDE platform's com.intellij.util.ArrayUtilRt, holding only what this project calls.
package com.intellij.util;

public final class ArrayUtilRt {
  private ArrayUtilRt() {
  }

  public static boolean isEmpty(Object[] array) {
    return array == null || array.length == 0;
  }
}
