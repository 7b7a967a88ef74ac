package com.intellij.sql.psi;

/** A node that names something: an identifier. */
public interface SqlNameElement extends SqlElement {
  /**
   * A definition takes its name from its first name node.
   */
  String getName();
}
