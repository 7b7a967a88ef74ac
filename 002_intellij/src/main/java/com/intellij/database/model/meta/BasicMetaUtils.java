package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BasicMetaUtils {
  private BasicMetaUtils() {
  }

  /** The meta object of the given kind among the direct children of {@code meta}. */
  public static @Nullable BasicMetaObject<?> findChild(@Nullable BasicMetaObject<?> meta, @NotNull ObjectKind kind) {
    if (meta == null) return null;
    // Kinds are compared by reference and the first match wins; a null meta or no match gives
    // null.
    for (BasicMetaObject<?> child : meta.children) {
      if (child.kind == kind) return child;
    }
    return null;
  }
}
