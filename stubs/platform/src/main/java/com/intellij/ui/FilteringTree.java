// Stand-in for the IDE platform's com.intellij.ui.FilteringTree, holding only what this project calls.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a tree of user objects {@code U} in a {@link Tree} through tree nodes {@code T}: installs a {@link SearchTreeModel}
 * that makes one node per user object, with the children the subclass gives.
 */
public abstract class FilteringTree<T extends DefaultMutableTreeNode, U> {
  private final Tree myTree;
  private final SearchTreeModel<T, U> myModel;

  protected FilteringTree(@NotNull Tree tree, @NotNull T root) {
    myTree = tree;
    myModel = new SearchTreeModel<>(root, this);
    // No search text filters the tree here: every object the subclass returns gets a shown node,
    // unlike the platform's FilteringTree, which hides rows that do not match.
    tree.setModel(myModel);
    myModel.updateStructure();
  }

  protected abstract @NotNull T createNode(@NotNull U obj);

  protected abstract @NotNull Iterable<U> getChildren(@NotNull U obj);

  public @NotNull Tree getTree() {
    return myTree;
  }

  public @NotNull SearchTreeModel<T, U> getSearchModel() {
    return myModel;
  }

  public static class SearchTreeModel<N extends DefaultMutableTreeNode, U> extends DefaultTreeModel {
    private final FilteringTree<N, U> myTree;
    private final Map<U, N> myNodes = new HashMap<>();

    SearchTreeModel(@NotNull N root, @NotNull FilteringTree<N, U> tree) {
      super(root);
      myTree = tree;
      myNodes.put(getUserObject(root), root);
    }

    /** The node of the object, made now if it has none yet. */
    public @NotNull N getNode(@NotNull U obj) {
      return myNodes.computeIfAbsent(obj, myTree::createNode);
    }

    public @Nullable N getCachedNode(@Nullable U obj) {
      return obj == null ? null : myNodes.get(obj);
    }

    @SuppressWarnings("unchecked")
    public @Nullable U getUserObject(@NotNull N node) {
      return (U)node.getUserObject();
    }

    @SuppressWarnings("unchecked")
    public @NotNull U getRootObject() {
      return getUserObject((N)getRoot());
    }

    /** Rebuilds the nodes from the objects' children, keeping the nodes of objects seen before. */
    @SuppressWarnings("unchecked")
    public void updateStructure() {
      Map<U, N> seen = new HashMap<>();
      N root = (N)getRoot();
      seen.put(getRootObject(), root);
      update(root, seen);
      myNodes.keySet().retainAll(seen.keySet());
      nodeStructureChanged(root);
    }

    private void update(N node, Map<U, N> seen) {
      node.removeAllChildren();
      for (U child : myTree.getChildren(getUserObject(node))) {
        N childNode = getNode(child);
        seen.put(child, childNode);
        node.add(childNode);
        update(childNode, seen);
      }
    }
  }
}
