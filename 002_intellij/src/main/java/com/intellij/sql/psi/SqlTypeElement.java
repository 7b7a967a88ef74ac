package com.intellij.sql.psi;

import com.intellij.database.types.DasType;

/** A data type as written ({@code VARCHAR(10) CHARACTER SET utf8}). */
public interface SqlTypeElement extends SqlElement {
  /**
   * Column and parameter types are read from here.
   */
  DasType getDasType();
}
