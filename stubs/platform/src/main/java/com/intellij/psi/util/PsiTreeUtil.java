// Stand-in for the IDE platform's com.intellij.psi.util.PsiTreeUtil, holding only what this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

/** Walks source trees. */
public final class PsiTreeUtil {
  /** The first direct child of {@code element} that is a {@code cls}. */
  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> cls) {
    if (element == null) return null;
    for (PsiElement child : element.getChildren()) {
      if (cls.isInstance(child)) return cls.cast(child);
    }
    return null;
  }
}
