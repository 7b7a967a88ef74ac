// Stand-in for the IDE platform's com.intellij.lang.LighterAST, holding only what this project calls.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A lighter syntax tree: a root and the children of each node. */
public abstract class LighterAST {
  public abstract @NotNull LighterASTNode getRoot();

  public abstract @NotNull List<LighterASTNode> getChildren(@NotNull LighterASTNode parent);
}
