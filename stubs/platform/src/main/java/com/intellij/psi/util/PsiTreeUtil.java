// Stand-in for the IDE platform's com.intellij.psi.util.PsiTreeUtil, holding only what this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  /** The nearest element that is one of both elements' parents or the element itself. */
  public static @Nullable PsiElement findCommonParent(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    Set<PsiElement> parents = Collections.newSetFromMap(new IdentityHashMap<>());
    for (PsiElement e = element1; e != null; e = e.getParent()) {
      parents.add(e);
    }
    for (PsiElement e = element2; e != null; e = e.getParent()) {
      if (parents.contains(e)) return e;
    }
    return null;
  }

  /** The first direct child of {@code element} that is a {@code cls}. */
  public static <T extends PsiElement> @Nullable T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> cls) {
    if (element == null) return null;
    for (PsiElement child : element.getChildren()) {
      if (cls.isInstance(child)) return cls.cast(child);
    }
    return null;
  }
}
