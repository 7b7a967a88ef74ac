// Stand-in for the IDE platform's ContainerUtil, holding only what this project calls.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.function.Function;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  @SafeVarargs
  public static <T> @NotNull HashSet<T> newHashSet(T... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  public static <T> @Nullable T getFirstItem(@Nullable Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T, V> V @NotNull [] map2Array(@NotNull Collection<? extends T> items, V @NotNull [] empty,
                                               @NotNull Function<? super T, ? extends V> mapper) {
    V[] result = Arrays.copyOf(empty, items.size());
    int i = 0;
    for (T item : items) result[i++] = mapper.apply(item);
    return result;
  }
}
