package com.intellij.database.datagrid;

/** A request for a grid's data. */
public interface GridDataRequest {
  /** What a request's processing knows of it. */
  interface Context {
  }
}
