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

  /** The nearest parent (or, when not {@code strict}, the element itself) that is a {@code cls}. */
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> cls, boolean strict) {
    PsiElement e = element == null || !strict ? element : element.getParent();
    while (e != null && !cls.isInstance(e)) e = e.getParent();
    return cls.cast(e);
  }

  /** The last leaf under the element, or the element when it has no children. */
  public static @NotNull PsiElement getDeepestLast(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  /** The leaf just before the element in its file. */
  public static @Nullable PsiElement prevLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      PsiElement prev = e.getPrevSibling();
      if (prev != null) return getDeepestLast(prev);
    }
    return null;
  }
}
