package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** An index that can be changed; its uniqueness reads as {@code isUnique} and as {@code unique}. */
public interface BasicModIndex extends BasicModColumniation {
  boolean isUnique();

  void setUnique(boolean unique);

  /**
   * Lets property-style callers read unique; the value always comes from isUnique.
   */
  default boolean getUnique() {
    return isUnique();
  }

  /** The columns in descending order. */
  Set<String> getReverseColNames();

  /**
   * A Set, so each column appears at most once.
   */
  void setReverseColNames(Set<String> names);

  /** The WHERE predicate of a partial index. */
  @Nullable String getCondition();

  /**
   * Null for an index without a predicate.
   */
  void setCondition(@Nullable String condition);
}
