// Stand-in for the IDE platform's BrowserUtil, holding only what this project calls.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.net.URI;

/** Opens links for the user; the host's "browser" is its console, where the link is shown. */
public final class BrowserUtil {
  private BrowserUtil() {
  }

  public static void browse(@NotNull URI uri) {
    System.out.println("[IDE] browse " + uri);
  }
}
