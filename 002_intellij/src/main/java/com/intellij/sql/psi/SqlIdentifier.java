package com.intellij.sql.psi;

/** A name written in SQL. */
public interface SqlIdentifier extends SqlNameElement {
}
