// Stand-in for the IDE platform's com.intellij.util.containers.JBIterable, holding only what this project calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/** A sequence with chained filters, kept as a list. */
public final class JBIterable<E> implements Iterable<E> {
  private final List<E> myItems;

  private JBIterable(List<E> items) {
    myItems = items;
  }

  public static <E> JBIterable<E> from(Iterable<? extends E> items) {
    List<E> list = new ArrayList<>();
    if (items != null) items.forEach(list::add);
    return new JBIterable<>(list);
  }

  public static <E> JBIterable<E> empty() {
    return new JBIterable<>(new ArrayList<>());
  }

  public JBIterable<E> filter(Predicate<? super E> condition) {
    List<E> list = new ArrayList<>();
    for (E e : myItems) if (condition.test(e)) list.add(e);
    return new JBIterable<>(list);
  }

  public <T> JBIterable<T> filter(Class<T> type) {
    List<T> list = new ArrayList<>();
    for (E e : myItems) if (type.isInstance(e)) list.add(type.cast(e));
    return new JBIterable<>(list);
  }

  public <T> JBIterable<T> map(Function<? super E, ? extends T> function) {
    List<T> list = new ArrayList<>();
    for (E e : myItems) list.add(function.apply(e));
    return new JBIterable<>(list);
  }

  public <T> JBIterable<T> flatten(Function<? super E, ? extends Iterable<? extends T>> function) {
    List<T> list = new ArrayList<>();
    for (E e : myItems) function.apply(e).forEach(list::add);
    return new JBIterable<>(list);
  }

  public JBIterable<E> skip(int count) {
    return new JBIterable<>(new ArrayList<>(myItems.subList(Math.min(count, myItems.size()), myItems.size())));
  }

  public E first() {
    return myItems.isEmpty() ? null : myItems.get(0);
  }

  public E last() {
    return myItems.isEmpty() ? null : myItems.get(myItems.size() - 1);
  }

  public boolean isEmpty() {
    return myItems.isEmpty();
  }

  public boolean isNotEmpty() {
    return !myItems.isEmpty();
  }

  public int size() {
    return myItems.size();
  }

  public List<E> toList() {
    return new ArrayList<>(myItems);
  }

  @Override
  public Iterator<E> iterator() {
    return myItems.iterator();
  }
}
