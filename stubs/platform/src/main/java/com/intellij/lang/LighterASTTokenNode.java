// Stand-in for the IDE platform's com.intellij.lang.LighterASTTokenNode, holding only what this project calls.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

/** A leaf of a lighter syntax tree, with its text. */
public interface LighterASTTokenNode extends LighterASTNode {
  @NotNull CharSequence getText();
}
