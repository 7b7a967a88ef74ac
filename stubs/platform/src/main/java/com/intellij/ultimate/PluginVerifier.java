// Stand-in for the IDE platform's com.intellij.ultimate.PluginVerifier, holding only what this project calls.
package com.intellij.ultimate;

/** The licence check. No licence server is reachable here, so it always refuses. */
public final class PluginVerifier {
  private PluginVerifier() {
  }

  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("Licence check refused: no valid licence for this plugin");
  }
}
