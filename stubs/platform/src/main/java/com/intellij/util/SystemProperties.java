// Stand-in for the IDE platform's com.intellij.util.SystemProperties, holding only what this project calls.
package com.intellij.util;

public final class SystemProperties {
  private SystemProperties() {
  }

  public static String getUserHome() {
    return System.getProperty("user.home");
  }
}
