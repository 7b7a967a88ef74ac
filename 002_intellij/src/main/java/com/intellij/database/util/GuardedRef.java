package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/** A value lent until it is closed: closing gives it back (a connection is closed, for one). */
public final class GuardedRef<T> implements AutoCloseable {
  private final T myValue;
  private final AutoCloseable myRelease;

  public GuardedRef(@NotNull T value, @NotNull AutoCloseable release) {
    myValue = value;
    myRelease = release;
  }

  public @NotNull T get() {
    return myValue;
  }

  @Override
  public void close() throws Exception {
    // Releases only, and does so on every call; the value itself is not closed here.
    myRelease.close();
  }
}
