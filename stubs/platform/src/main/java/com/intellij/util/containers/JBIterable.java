// Stand-in for the IDE platform's JBIterable, holding only what this project calls.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.function.Function;

/** A list-backed iterable with chained transformations. */
public final class JBIterable<E> implements Iterable<E> {
  private final List<E> myItems;

  private JBIterable(List<E> items) {
    myItems = items;
  }

  public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> items) {
    List<E> list = new ArrayList<>();
    if (items != null) items.forEach(list::add);
    return new JBIterable<>(list);
  }

  public @NotNull JBIterable<E> sort(@NotNull Comparator<? super E> comparator) {
    List<E> list = new ArrayList<>(myItems);
    list.sort(comparator);
    return new JBIterable<>(list);
  }

  public <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> fun) {
    List<T> list = new ArrayList<>(myItems.size());
    for (E item : myItems) list.add(fun.apply(item));
    return new JBIterable<>(list);
  }

  /** Appends one element; a null one is skipped. */
  public @NotNull JBIterable<E> append(@Nullable E element) {
    if (element == null) return this;
    List<E> list = new ArrayList<>(myItems);
    list.add(element);
    return new JBIterable<>(list);
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    return myItems.iterator();
  }
}
