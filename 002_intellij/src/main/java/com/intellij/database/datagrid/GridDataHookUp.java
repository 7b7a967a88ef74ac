package com.intellij.database.datagrid;

import org.jetbrains.annotations.Nullable;

/** Where a grid's data comes from, and what writes edits back there; null for data that cannot be edited. */
public interface GridDataHookUp<R, C> {
  /**
   * Callers must handle null, since data that cannot be edited has no mutator.
   */
  @Nullable GridMutator<R, C> getMutator();
}
