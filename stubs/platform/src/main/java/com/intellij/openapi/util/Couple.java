// Stand-in for the IDE platform's Couple, holding only what this project calls.
package com.intellij.openapi.util;

import java.util.Objects;

/**
 * Stands alone here, unlike the platform's Couple, which extends Pair.
 */
public final class Couple<T> {
  public final T first;
  public final T second;

  public Couple(T first, T second) {
    this.first = first;
    this.second = second;
  }

  public static <T> Couple<T> of(T first, T second) {
    return new Couple<>(first, second);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Couple<?> c && Objects.equals(first, c.first) && Objects.equals(second, c.second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }
}
