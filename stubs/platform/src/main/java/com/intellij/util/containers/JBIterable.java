// Stand-in for the IDE platform's com.intellij.util.containers.JBIterable, holding only what this project calls.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public final class JBIterable<E> implements Iterable<E> {
  private final List<E> myElements;

  private JBIterable(List<E> elements) {
    myElements = elements;
  }

  public static <E> JBIterable<E> from(Iterable<? extends E> iterable) {
    List<E> elements = new ArrayList<>();
    if (iterable != null) iterable.forEach(elements::add);
    return new JBIterable<>(elements);
  }

  /** Maps each element, dropping the nulls. */
  public <T> JBIterable<T> filterMap(Function<? super E, ? extends T> function) {
    List<T> result = new ArrayList<>();
    for (E e : myElements) {
      T t = function.apply(e);
      if (t != null) result.add(t);
    }
    return new JBIterable<>(result);
  }

  public E @NotNull [] toArray(E @NotNull [] array) {
    return myElements.toArray(array);
  }

  public @NotNull JBIterable<E> sort(@NotNull Comparator<? super E> comparator) {
    List<E> list = new ArrayList<>(myElements);
    list.sort(comparator);
    return new JBIterable<>(list);
  }

  public <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> fun) {
    List<T> list = new ArrayList<>(myElements.size());
    for (E e : myElements) list.add(fun.apply(e));
    return new JBIterable<>(list);
  }

  /** Appends one element; a null one is skipped. */
  public @NotNull JBIterable<E> append(E element) {
    if (element == null) return this;
    List<E> list = new ArrayList<>(myElements);
    list.add(element);
    return new JBIterable<>(list);
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    return myElements.iterator();
  }
}
