// Stand-in for the IDE platform's com.intellij.openapi.util.Comparing, holding only what this project calls.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Comparing {
  private Comparing() {
  }

  /** The object's hash code; 0 for null. */
  public static int hashcode(Object o) {
    return Objects.hashCode(o);
  }
}
