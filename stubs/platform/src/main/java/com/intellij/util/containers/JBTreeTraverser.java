// Stand-in for the IDE platform's com.intellij.util.containers.JBTreeTraverser, holding only what this project calls.
package com.intellij.util.containers;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

/** A pre-order depth-first walk: a node comes before its children, which are asked for only when the walk reaches them. */
public final class JBTreeTraverser<T> implements Iterable<T> {
  private final Function<? super T, ? extends Iterable<? extends T>> myChildren;
  private final List<T> myRoots;

  private JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children, List<T> roots) {
    myChildren = children;
    myRoots = roots;
  }

  public static <T> @NotNull JBTreeTraverser<T> from(@NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
    return new JBTreeTraverser<>(children, Collections.emptyList());
  }

  public @NotNull JBTreeTraverser<T> withRoot(@Nullable T root) {
    return new JBTreeTraverser<>(myChildren, root == null ? Collections.emptyList() : Collections.singletonList(root));
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return new Iterator<T>() {
      final Deque<Iterator<? extends T>> stack = new ArrayDeque<>(List.of(myRoots.iterator()));
      T last;
      boolean expand;

      @Override
      public boolean hasNext() {
        if (expand) {
          expand = false;
          Iterable<? extends T> children = myChildren.fun(last);
          if (children != null) stack.push(children.iterator());
        }
        while (!stack.isEmpty() && !stack.peek().hasNext()) stack.pop();
        return !stack.isEmpty();
      }

      @Override
      public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        last = stack.peek().next();
        expand = true;
        return last;
      }
    };
  }
}
