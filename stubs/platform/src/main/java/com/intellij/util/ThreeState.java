// Stand-in for the IDE platform's com.intellij.util.ThreeState, holding only what this project calls.
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE;

  public static ThreeState fromBoolean(boolean value) {
    return value ? YES : NO;
  }
}
