// Stand-in for the IDE platform's com.intellij.util.containers.JBIterable, holding only what this project calls.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

/** A lazy iterable with chained transformations; each call gives a new view over the same source. */
public class JBIterable<E> implements Iterable<E> {
  private static final JBIterable<?> EMPTY = new JBIterable<>(Collections.emptyList());

  private final Iterable<? extends E> mySource;

  protected JBIterable(@NotNull Iterable<? extends E> source) {
    mySource = source;
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> empty() {
    return (JBIterable<E>)EMPTY;
  }

  @SafeVarargs
  public static <E> @NotNull JBIterable<E> of(E... elements) {
    return elements == null || elements.length == 0 ? empty() : new JBIterable<>(Arrays.asList(elements));
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull JBIterable<E> from(@Nullable Iterable<? extends E> iterable) {
    if (iterable == null) return empty();
    if (iterable instanceof JBIterable) return (JBIterable<E>)iterable;
    return new JBIterable<>(iterable);
  }

  /** The seed, then the generator applied to the previous element, until it gives null. */
  public static <E> @NotNull JBIterable<E> generate(@Nullable E seed, @NotNull Function<? super E, ? extends E> generator) {
    return new JBIterable<>(() -> new Iterator<E>() {
      E next = seed;

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public E next() {
        if (next == null) throw new NoSuchElementException();
        E result = next;
        next = generator.fun(result);
        return result;
      }
    });
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    @SuppressWarnings("unchecked") Iterator<E> it = (Iterator<E>)mySource.iterator();
    return it;
  }

  public @NotNull JBIterable<E> filter(@NotNull Condition<? super E> condition) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> new Iterator<E>() {
      final Iterator<E> it = self.iterator();
      E next;
      boolean ready;

      @Override
      public boolean hasNext() {
        while (!ready && it.hasNext()) {
          E e = it.next();
          if (condition.value(e)) {
            next = e;
            ready = true;
          }
        }
        return ready;
      }

      @Override
      public E next() {
        if (!hasNext()) throw new NoSuchElementException();
        ready = false;
        return next;
      }
    });
  }

  @SuppressWarnings("unchecked")
  public <T> @NotNull JBIterable<T> filter(@NotNull Class<T> type) {
    return (JBIterable<T>)filter(type::isInstance);
  }

  public <T> @NotNull JBIterable<T> transform(@NotNull Function<? super E, ? extends T> fn) {
    return map(fn);
  }

  public <T> @NotNull JBIterable<T> map(@NotNull Function<? super E, ? extends T> fn) {
    JBIterable<E> self = this;
    return new JBIterable<>(() -> new Iterator<T>() {
      final Iterator<E> it = self.iterator();

      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public T next() {
        return fn.fun(it.next());
      }
    });
  }

  public @NotNull JBIterable<E> append(@Nullable Iterable<? extends E> other) {
    if (other == null) return this;
    JBIterable<E> self = this;
    return new JBIterable<>(() -> new Iterator<E>() {
      Iterator<? extends E> it = self.iterator();
      boolean second;

      @Override
      public boolean hasNext() {
        if (!second && !it.hasNext()) {
          second = true;
          it = other.iterator();
        }
        return it.hasNext();
      }

      @Override
      public E next() {
        if (!hasNext()) throw new NoSuchElementException();
        return it.next();
      }
    });
  }

  public @NotNull List<E> toList() {
    List<E> list = new ArrayList<>();
    for (E e : this) list.add(e);
    return list;
  }

  public @NotNull Set<E> toSet() {
    Set<E> set = new LinkedHashSet<>();
    for (E e : this) set.add(e);
    return set;
  }

  public @Nullable E first() {
    Iterator<E> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  public @Nullable E last() {
    E last = null;
    for (E e : this) last = e;
    return last;
  }

  /** Maps each element, dropping the nulls. */
  public <T> @NotNull JBIterable<T> filterMap(@NotNull Function<? super E, ? extends T> fn) {
    return this.<T>map(fn).filter(Objects::nonNull);
  }

  public E @NotNull [] toArray(E @NotNull [] array) {
    return toList().toArray(array);
  }

  public <T> @NotNull JBIterable<T> flatten(@NotNull Function<? super E, ? extends Iterable<? extends T>> fn) {
    // This walks the source and every child iterable now, not lazily on iteration as the platform
    // does, so later changes to the source are not seen.
    List<T> list = new ArrayList<>();
    for (E e : this) fn.fun(e).forEach(list::add);
    return new JBIterable<>(list);
  }

  public @NotNull JBIterable<E> skip(int count) {
    // This copies the source now, unlike the platform's lazy skip. A negative count throws
    // IndexOutOfBoundsException.
    List<E> list = toList();
    return new JBIterable<>(list.subList(Math.min(count, list.size()), list.size()));
  }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }

  public boolean isNotEmpty() {
    return !isEmpty();
  }

  public int size() {
    return toList().size();
  }

  /** The elements in the comparator's order. */
  public @NotNull JBIterable<E> sort(@NotNull Comparator<? super E> comparator) {
    List<E> list = toList();
    list.sort(comparator);
    return new JBIterable<>(list);
  }

  /** These elements, then one more; a null one is skipped. */
  public @NotNull JBIterable<E> append(@Nullable E element) {
    return element == null ? this : append(Collections.singletonList(element));
  }
}
