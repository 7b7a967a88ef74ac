package com.intellij.database.model;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.Nullable;

/** An object with a data type: a column, an argument. */
public interface DasTypedObject extends DasObject {
  DasType getDasType();

  /** The default expression as written. */
  @Nullable String getDefault();

  /**
   * True when the column or argument rejects NULL.
   */
  boolean isNotNull();
}
