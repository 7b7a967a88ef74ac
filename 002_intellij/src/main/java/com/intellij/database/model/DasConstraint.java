package com.intellij.database.model;

/** A constraint on columns of a table. */
public interface DasConstraint extends DasObject {
  /**
   * The constrained columns by name, in constraint order.
   */
  MultiRef<? extends DasTypedObject> getColumnsRef();
}
