package com.intellij.database.schemaEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Pairs the elements of a model with those of its edited copy. */
public interface ElementMatcher {
  /** The original model's elements; null when there is no original model. */
  @Nullable ElementOwner getOriginalOwner();

  /**
   * The identity of the parent; null for the root's.
   */
  @Nullable ElementIdentity<?> getParent(@NotNull ElementIdentity<?> id);
}
