package com.intellij.database.model;

/** An object that can be hidden from plain queries (an invisible column). */
public interface DasHideableObject extends DasObject {
  /**
   * True for an object plain queries leave out, such as an invisible column.
   */
  boolean isHidden();
}
