// Stand-in for the IDE platform's com.intellij.util.containers.ContainerUtil, holding only what this project calls.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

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

  public static <T> void addAll(@NotNull Collection<? super T> collection, @NotNull Iterable<? extends T> items) {
    for (T t : items) collection.add(t);
  }

  @SafeVarargs
  public static <T> Set<T> newHashSet(T... elements) {
    return new HashSet<>(Arrays.asList(elements));
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.test(t)) result.add(t);
    }
    return result;
  }

  public static <T, V> List<V> mapNotNull(Collection<? extends T> collection, java.util.function.Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : collection) {
      V v = mapping.apply(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T> @Nullable T getFirstItem(@Nullable Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T, V> V @NotNull [] map2Array(@NotNull Collection<? extends T> items, V @NotNull [] empty,
                                               @NotNull java.util.function.Function<? super T, ? extends V> mapper) {
    V[] result = Arrays.copyOf(empty, items.size());
    int i = 0;
    for (T item : items) result[i++] = mapper.apply(item);
    return result;
  }
}
