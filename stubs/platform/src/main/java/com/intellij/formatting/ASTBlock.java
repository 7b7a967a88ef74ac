// Stand-in for the IDE platform's com.intellij.formatting.ASTBlock, holding only what this project calls.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;

/** A block that stands for a tree node. */
public interface ASTBlock extends Block {
  ASTNode getNode();
}
