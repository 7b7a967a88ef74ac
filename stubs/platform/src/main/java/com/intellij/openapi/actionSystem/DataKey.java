// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.DataKey, holding only what this project calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  public static <T> @NotNull DataKey<T> create(@NotNull String name) {
    // A new key on each call; the platform keeps and returns one key per name.
    return new DataKey<>(name);
  }

  public @NotNull String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  public @Nullable T getData(@NotNull DataContext dataContext) {
    return (T)dataContext.getData(myName);
  }
}
