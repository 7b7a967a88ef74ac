package com.intellij.database.model.basic;

/** A hideable element that can be changed; hiding reads as {@code isHidden} and as {@code hidden}. */
public interface BasicModHideableObject extends BasicHideableObject {
  void setHidden(boolean hidden);

  /**
   * Lets property-style callers read hidden; the value always comes from isHidden.
   */
  default boolean getHidden() {
    return isHidden();
  }
}
