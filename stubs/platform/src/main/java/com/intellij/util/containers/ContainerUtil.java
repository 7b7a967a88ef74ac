// Stand-in for the IDE platform's com.intellij.util.containers.ContainerUtil, holding only what this project calls.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static boolean isEmpty(@Nullable Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <T> @Nullable T find(@NotNull Iterable<? extends T> iterable, @NotNull Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> @NotNull ArrayList<T> newArrayList(@NotNull Iterable<? extends T> iterable) {
    ArrayList<T> list = new ArrayList<>();
    for (T t : iterable) list.add(t);
    return list;
  }
}
