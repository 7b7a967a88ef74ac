package com.intellij.sql.dialects.snowflake;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the element types of {@link SFlakeTypes}: composite node types and token types, each named as given.
 */
final class SFlakeElementFactory {
  private SFlakeElementFactory() {
  }

  static @NotNull IElementType composite(@NotNull String name) {
    // Both kinds are plain IElementTypes with no language; only the name sets them apart.
    return new IElementType(name, null);
  }

  static @NotNull IElementType token(@NotNull String name) {
    return new IElementType(name, null);
  }
}
