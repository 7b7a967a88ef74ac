package com.intellij.database.schemaEditor;

import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A model as an editor reads it: its elements by identity. */
public interface ElementOwner {
  /** The element of the identity; null when this model has none. */
  <T extends BasicElement> @Nullable T find(@NotNull ElementIdentity<T> id);

  /** The element of the identity, made (with the parents it lacks) when this model has none. */
  <T extends BasicElement> @NotNull T findOrCreate(@NotNull ElementIdentity<T> id);

  /** The identity of the parent; none for the root's, or for none. */
  @Nullable ElementIdentity<?> getParent(@Nullable ElementIdentity<?> id);
}
