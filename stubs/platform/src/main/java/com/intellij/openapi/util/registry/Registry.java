// Stand-in for the IDE platform's com.intellij.openapi.util.registry.Registry, holding only what this project calls.
package com.intellij.openapi.util.registry;

/** Advanced switches, read from system properties; all are off unless set. */
public final class Registry {
  private Registry() {
  }

  public static boolean is(String key) {
    // A key that was never set gives false, where the platform throws for an unknown key.
    return Boolean.getBoolean(key);
  }
}
