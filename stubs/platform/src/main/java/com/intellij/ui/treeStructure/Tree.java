// Stand-in for the IDE platform's com.intellij.ui.treeStructure.Tree, holding only what this project calls.
package com.intellij.ui.treeStructure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Tree extends JTree {
  @FunctionalInterface
  public interface NodeFilter<T> {
    boolean accept(T node);
  }

  public Tree(TreeModel model) {
    super(model);
  }

  /** The selected nodes of the given type that pass the filter, in selection order. */
  @SuppressWarnings("unchecked")
  public <T> T @NotNull [] getSelectedNodes(@NotNull Class<T> nodeType, @Nullable NodeFilter<? super T> filter) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        Object node = path.getLastPathComponent();
        if (nodeType.isInstance(node) && (filter == null || filter.accept(nodeType.cast(node)))) {
          result.add(nodeType.cast(node));
        }
      }
    }
    return result.toArray((T[])Array.newInstance(nodeType, result.size()));
  }
}
