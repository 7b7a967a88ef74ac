package com.intellij.database.model;

import java.util.Set;

/** An index of a table. */
public interface DasIndex extends DasObject {
  boolean isUnique();

  MultiRef<? extends DasTypedObject> getColumnsRef();

  /**
   * Holds DESC for a descending column; an empty set means ascending.
   */
  Set<ColumnAttr> getColumnAttrsByName(String columnName);

  /** How the index orders a column. */
  enum ColumnAttr { DESC }
}
