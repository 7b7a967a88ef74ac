// Stand-in for the IDE platform's com.intellij.psi.SyntaxTraverser, holding only what this project calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Walks syntax trees from given roots in tree order. */
public final class SyntaxTraverser {
  private final List<ASTNode> myRoots;
  private final Predicate<ASTNode> myExpandAndSkip;

  private SyntaxTraverser(List<ASTNode> roots, Predicate<ASTNode> expandAndSkip) {
    myRoots = roots;
    myExpandAndSkip = expandAndSkip;
  }

  public static SyntaxTraverser astTraverser() {
    return new SyntaxTraverser(List.of(), n -> false);
  }

  public SyntaxTraverser withRoots(Iterable<? extends ASTNode> roots) {
    List<ASTNode> list = new ArrayList<>();
    roots.forEach(list::add);
    return new SyntaxTraverser(list, myExpandAndSkip);
  }

  /** The nodes that match are left out and their children walked instead; the others are not entered. */
  public SyntaxTraverser expandAndSkip(Predicate<? super ASTNode> condition) {
    return new SyntaxTraverser(myRoots, condition::test);
  }

  public JBIterable<ASTNode> traverse() {
    List<ASTNode> result = new ArrayList<>();
    for (ASTNode root : myRoots) walk(root, result);
    return JBIterable.from(result);
  }

  private void walk(ASTNode node, List<ASTNode> result) {
    if (!myExpandAndSkip.test(node)) {
      result.add(node);
      return;
    }
    for (ASTNode c = node.getFirstChildNode(); c != null; c = c.getTreeNext()) walk(c, result);
  }
}
