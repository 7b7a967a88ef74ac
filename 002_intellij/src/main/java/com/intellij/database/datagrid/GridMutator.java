package com.intellij.database.datagrid;

/** What writes a grid's edits back to where its data comes from. */
public interface GridMutator<R, C> {
  /** A mutator that can also add and remove columns. */
  interface ColumnsMutator<R, C> extends GridMutator<R, C> {
  }
}
