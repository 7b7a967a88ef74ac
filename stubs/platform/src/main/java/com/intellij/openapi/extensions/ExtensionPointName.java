// Stand-in for the IDE platform's com.intellij.openapi.extensions.ExtensionPointName, holding only what this project calls.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ExtensionPointName<T> {
  private final String myName;
  /**
   * Each instance owns its point; name unused.
   */
  private final ExtensionPoint<T> myPoint = new ExtensionPoint<>();

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public @NotNull ExtensionPoint<T> getPoint() {
    return myPoint;
  }

  public @NotNull List<T> getExtensionList() {
    return myPoint.getExtensionList();
  }
}
