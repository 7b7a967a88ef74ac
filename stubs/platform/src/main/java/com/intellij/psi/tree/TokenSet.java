// Stand-in for the IDE platform's com.intellij.psi.tree.TokenSet, holding only what this project calls.
package com.intellij.psi.tree;

import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** A set of element types. */
public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new LinkedHashSet<>());

  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) {
    myTypes = types;
  }

  public static TokenSet create(IElementType... types) {
    return new TokenSet(new LinkedHashSet<>(Arrays.asList(types)));
  }

  public static TokenSet orSet(TokenSet... sets) {
    Set<IElementType> types = new LinkedHashSet<>();
    for (TokenSet set : sets) types.addAll(set.myTypes);
    return new TokenSet(types);
  }

  public boolean contains(@Nullable IElementType type) {
    return type != null && myTypes.contains(type);
  }

  /**
   * Types come back in the order they were added, while the platform's TokenSet returns them
   * ordered by index.
   */
  public IElementType[] getTypes() {
    return myTypes.toArray(new IElementType[0]);
  }
}
