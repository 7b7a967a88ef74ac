// Stand-in for the IDE platform's com.intellij.openapi.util.Ref, holding only what this project calls.
package com.intellij.openapi.util;

/** A mutable holder of one value. */
public class Ref<T> {
  private T myValue;

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public static <T> Ref<T> create() {
    return new Ref<>();
  }

  public static <T> Ref<T> create(T value) {
    return new Ref<>(value);
  }

  public T get() {
    return myValue;
  }

  public boolean isNull() {
    return myValue == null;
  }

  public void set(T value) {
    myValue = value;
  }
}
