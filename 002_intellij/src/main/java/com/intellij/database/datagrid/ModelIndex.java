package com.intellij.database.datagrid;

import org.jetbrains.annotations.Nullable;

/** The position of a row or a column (T) in a grid's model. */
public final class ModelIndex<T> {
  private final int myValue;

  private ModelIndex(int value) {
    myValue = value;
  }

  public static <C> ModelIndex<C> forColumn(@Nullable GridModel<?, C> model, int index) {
    // The model is neither checked nor kept, so the index may lie outside it.
    return new ModelIndex<>(index);
  }

  public static <R> ModelIndex<R> forRow(@Nullable GridModel<R, ?> model, int index) {
    return new ModelIndex<>(index);
  }

  public int asInteger() {
    return myValue;
  }
}
