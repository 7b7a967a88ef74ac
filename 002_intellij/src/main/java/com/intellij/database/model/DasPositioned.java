package com.intellij.database.model;

/** An object with a position among its siblings, counted from 1. */
public interface DasPositioned extends DasObject {
  /**
   * Counted from 1; a short, so at most 32767.
   */
  short getPosition();
}
