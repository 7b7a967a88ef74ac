// Stand-in for the IDE platform's com.intellij.psi.tree.IElementType, holding only what this project calls.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The type of a token or a tree node; every instance is registered under an index. */
public class IElementType {
  private static final List<IElementType> REGISTRY = new ArrayList<>();

  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(@NotNull String debugName, @Nullable Language language) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    synchronized (REGISTRY) {
      // Past 32767 types the cast wraps negative here; the platform throws.
      myIndex = (short)REGISTRY.size();
      REGISTRY.add(this);
    }
  }

  public static @NotNull IElementType find(short index) {
    synchronized (REGISTRY) {
      return REGISTRY.get(index);
    }
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @NotNull String getDebugName() {
    return myDebugName;
  }

  public final short getIndex() {
    return myIndex;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
