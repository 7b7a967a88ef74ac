// Stand-in for the IDE platform's com.intellij.openapi.util.NotNullLazyKey, holding only what this project calls.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

public final class NotNullLazyKey<T, H> {
  private final String myName;
  private final Function<? super H, ? extends T> myFunction;
  /**
   * Values live in this weak map, not in the holder's user data, as the platform's key keeps them.
   */
  private final Map<H, T> myValues = new WeakHashMap<>();

  private NotNullLazyKey(String name, Function<? super H, ? extends T> function) {
    myName = name;
    myFunction = function;
  }

  public static <T, H> NotNullLazyKey<T, H> createLazyKey(@NotNull String name, @NotNull Function<? super H, ? extends T> function) {
    return new NotNullLazyKey<>(name, function);
  }

  public synchronized @NotNull T getValue(@NotNull H holder) {
    return myValues.computeIfAbsent(holder, myFunction);
  }

  @Override
  public String toString() {
    return myName;
  }
}
