// Stand-in for the IDE platform's com.intellij.psi.SyntaxTraverser, holding only what this project calls.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.TreeTraversal;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Walks syntax trees (of AST nodes or of PSI elements) from given roots, a parent before its children. By default every
 * node is visited; with {@link #expandAndSkip} only the matching nodes are entered, and left out themselves. With
 * {@link #onRange} only the nodes whose text touches the range are visited.
 */
public final class SyntaxTraverser<T> implements Iterable<T> {
  private final List<T> myRoots;
  private final Function<T, T> myFirstChild;
  private final Function<T, T> myNext;
  private final Function<T, TextRange> myRange;
  private final Predicate<? super T> myExpandAndSkip;
  private final TextRange myOnRange;

  private SyntaxTraverser(List<T> roots, Function<T, T> firstChild, Function<T, T> next, Function<T, TextRange> range,
                          Predicate<? super T> expandAndSkip, TextRange onRange) {
    myRoots = roots;
    myFirstChild = firstChild;
    myNext = next;
    myRange = range;
    myExpandAndSkip = expandAndSkip;
    myOnRange = onRange;
  }

  public static SyntaxTraverser<ASTNode> astTraverser() {
    return new SyntaxTraverser<>(List.of(), ASTNode::getFirstChildNode, ASTNode::getTreeNext, ASTNode::getTextRange, null, null);
  }

  public static SyntaxTraverser<PsiElement> psiTraverser() {
    return new SyntaxTraverser<>(List.of(), PsiElement::getFirstChild, PsiElement::getNextSibling, PsiElement::getTextRange, null, null);
  }

  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) {
    return psiTraverser().withRoots(List.of(root));
  }

  public SyntaxTraverser<T> withRoots(Iterable<? extends T> roots) {
    List<T> list = new ArrayList<>();
    roots.forEach(list::add);
    return new SyntaxTraverser<>(list, myFirstChild, myNext, myRange, myExpandAndSkip, myOnRange);
  }

  public SyntaxTraverser<T> expandAndSkip(Predicate<? super T> condition) {
    return new SyntaxTraverser<>(myRoots, myFirstChild, myNext, myRange, condition, myOnRange);
  }

  public SyntaxTraverser<T> onRange(@NotNull TextRange range) {
    return new SyntaxTraverser<>(myRoots, myFirstChild, myNext, myRange, myExpandAndSkip, range);
  }

  public JBIterable<T> traverse() {
    return traverse(TreeTraversal.PRE_ORDER_DFS);
  }

  public JBIterable<T> traverse(TreeTraversal traversal) {
    // The whole walk runs at once into a list, unlike the platform's traverser, which is lazy and
    // walks only as far as the returned iterable is read.
    List<T> result = new ArrayList<>();
    // Any traversal other than LEAVES_DFS is walked pre-order here, unlike the platform, which
    // also honours post-order and breadth-first traversals.
    for (T root : myRoots) walk(root, traversal == TreeTraversal.LEAVES_DFS, result);
    return JBIterable.from(result);
  }

  public <C> JBIterable<C> filter(Class<C> type) {
    return traverse().filter(type);
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return traverse().iterator();
  }

  private void walk(T node, boolean leaves, List<T> result) {
    if (myOnRange != null && !myOnRange.intersects(myRange.apply(node))) return;
    T child = myFirstChild.apply(node);
    boolean expand = myExpandAndSkip == null || myExpandAndSkip.test(node);
    if (leaves ? child == null : myExpandAndSkip == null || !expand) result.add(node);
    if (!expand) return;
    for (; child != null; child = myNext.apply(child)) walk(child, leaves, result);
  }
}
