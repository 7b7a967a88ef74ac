// Stand-in for the IDE platform's com.intellij.openapi.util.text.StringUtil, holding only what this project calls.
package com.intellij.openapi.util.text;

/** String helpers. */
public final class StringUtil {
  private StringUtil() {
  }

  public static boolean contains(CharSequence s, int start, int end, char c) {
    for (int i = start; i < end; i++) {
      if (s.charAt(i) == c) return true;
    }
    return false;
  }

  /** Cuts the middle of a string longer than maxLength, leaving an ellipsis. */
  public static String trimMiddle(String text, int maxLength) {
    if (text.length() <= maxLength) return text;
    int head = (maxLength - 1) / 2;
    int tail = maxLength - 1 - head;
    return text.substring(0, head) + "\u2026" + text.substring(text.length() - tail);
  }
}
