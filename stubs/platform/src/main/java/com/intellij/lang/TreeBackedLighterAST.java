// Stand-in for the IDE platform's com.intellij.lang.TreeBackedLighterAST, holding only what this project calls.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** The lighter view of a syntax tree: each node is a wrapper of an {@link ASTNode}, leaves are token nodes. */
public class TreeBackedLighterAST extends LighterAST {
  private final ASTNode myRoot;

  public TreeBackedLighterAST(@NotNull ASTNode root) {
    myRoot = root;
  }

  @Override
  public @NotNull LighterASTNode getRoot() {
    return wrap(myRoot);
  }

  @Override
  public @NotNull List<LighterASTNode> getChildren(@NotNull LighterASTNode parent) {
    List<LighterASTNode> children = new ArrayList<>();
    for (ASTNode child : ((NodeWrapper)parent).myNode.getChildren(null)) {
      children.add(wrap(child));
    }
    return children;
  }

  public static @NotNull LighterASTNode wrap(@NotNull ASTNode node) {
    // Any childless node becomes a token node in this stub, even one with empty text; the
    // platform's wrap makes a token node only of a childless node whose text is not empty.
    return node.getChildren(null).length == 0 ? new TokenNodeWrapper(node) : new NodeWrapper(node);
  }

  private static class NodeWrapper implements LighterASTNode {
    final ASTNode myNode;

    NodeWrapper(ASTNode node) {
      myNode = node;
    }

    @Override
    public @NotNull com.intellij.psi.tree.IElementType getTokenType() {
      return myNode.getElementType();
    }

    @Override
    public int getStartOffset() {
      return myNode.getTextRange().getStartOffset();
    }

    @Override
    public int getEndOffset() {
      return myNode.getTextRange().getEndOffset();
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof NodeWrapper && ((NodeWrapper)o).myNode == myNode;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(myNode);
    }

    @Override
    public String toString() {
      return getTokenType() + "(" + getStartOffset() + "," + getEndOffset() + ")";
    }
  }

  private static final class TokenNodeWrapper extends NodeWrapper implements LighterASTTokenNode {
    TokenNodeWrapper(ASTNode node) {
      super(node);
    }

    @Override
    public @NotNull CharSequence getText() {
      return myNode.getText();
    }
  }
}
