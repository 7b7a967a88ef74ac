// Stand-in for the IDE platform's com.intellij.psi.tree.TokenSet, holding only what this project calls.
package com.intellij.psi.tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** A set of element types. */
public final class TokenSet {
  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) {
    myTypes = types;
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    return new TokenSet(Set.of(types));
  }

  public boolean contains(@Nullable IElementType type) {
    return type != null && myTypes.contains(type);
  }
}
