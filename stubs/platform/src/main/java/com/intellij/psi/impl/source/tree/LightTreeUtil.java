// Stand-in for the IDE platform's com.intellij.psi.impl.source.tree.LightTreeUtil, holding only what this project calls.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.LighterAST;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterASTTokenNode;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LightTreeUtil {
  private LightTreeUtil() {
  }

  /** The text of the node's tokens, leaving out the subtrees whose types are in {@code skipTypes}. */
  public static @NotNull String toFilteredString(@NotNull LighterAST tree, @NotNull LighterASTNode node, @Nullable TokenSet skipTypes) {
    StringBuilder text = new StringBuilder();
    appendText(tree, node, skipTypes, text);
    return text.toString();
  }

  private static void appendText(LighterAST tree, LighterASTNode node, TokenSet skipTypes, StringBuilder text) {
    if (node instanceof LighterASTTokenNode) {
      text.append(((LighterASTTokenNode)node).getText());
      return;
    }
    for (LighterASTNode child : tree.getChildren(node)) {
      if (skipTypes == null || !skipTypes.contains(child.getTokenType())) {
        appendText(tree, child, skipTypes, text);
      }
    }
  }
}
