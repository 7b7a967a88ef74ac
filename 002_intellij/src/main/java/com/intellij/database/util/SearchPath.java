package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where a connection resolves unqualified names: its current object (a schema or a database). */
public final class SearchPath {
  private final ObjectPath myCurrent;

  private SearchPath(@NotNull ObjectPath current) {
    myCurrent = current;
  }

  /** The path of that current object; null for none. */
  public static SearchPath of(@Nullable ObjectPath current) {
    // Because no current object gives no search path, any SearchPath that exists always has a
    // current one.
    return current == null ? null : new SearchPath(current);
  }

  public @NotNull ObjectPath getCurrent() {
    return myCurrent;
  }

  /**
   * A missing search path reads as no current object instead of failing.
   */
  public static @Nullable ObjectPath getCurrent(@Nullable SearchPath path) {
    return path == null ? null : path.myCurrent;
  }

  @Override
  public String toString() {
    return myCurrent.getDisplayName();
  }
}
