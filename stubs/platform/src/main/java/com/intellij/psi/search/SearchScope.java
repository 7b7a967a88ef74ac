// Stand-in for the IDE platform's com.intellij.psi.search.SearchScope, holding only what this project calls.
package com.intellij.psi.search;

import org.jetbrains.annotations.NotNull;

public abstract class SearchScope {
  public @NotNull String getDisplayName() {
    return "Scope";
  }
}
