// Stand-in for the IDE platform's com.intellij.util.containers.CollectionFactory, holding only what this project calls.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.TreeSet;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  /** A set of strings that holds one of each spelling, case aside. */
  public static @NotNull Set<String> createCaseInsensitiveStringSet() {
    // This set iterates in case-insensitive sorted order, where the platform's hash-based set
    // keeps no order.
    return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
  }
}
