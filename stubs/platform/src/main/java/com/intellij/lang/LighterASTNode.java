// Stand-in for the IDE platform's com.intellij.lang.LighterASTNode, holding only what this project calls.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/** A node of a lighter syntax tree. */
public interface LighterASTNode {
  @NotNull IElementType getTokenType();

  int getStartOffset();

  int getEndOffset();
}
