// Stand-in for the IDE platform's com.intellij.lang.ASTNode, holding only what this project calls.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node of a file's syntax tree: its type, its text and where it stands in the file. */
public interface ASTNode {
  @NotNull IElementType getElementType();

  @NotNull String getText();

  @NotNull TextRange getTextRange();

  /** The children of the given types, or all of them when {@code filter} is null. */
  ASTNode @NotNull [] getChildren(@Nullable TokenSet filter);
}
