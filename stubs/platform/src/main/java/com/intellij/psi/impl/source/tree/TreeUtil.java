// Stand-in for the IDE platform's com.intellij.psi.impl.source.tree.TreeUtil, holding only what this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** The first token under the node, empty ones passed over; null when it has none. */
  public static ASTNode findFirstLeaf(ASTNode node) {
    if (node.getFirstChildNode() == null) return node.getTextLength() > 0 ? node : null;
    for (ASTNode c = node.getFirstChildNode(); c != null; c = c.getTreeNext()) {
      ASTNode leaf = findFirstLeaf(c);
      if (leaf != null) return leaf;
    }
    return null;
  }
}
