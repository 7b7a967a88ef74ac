package com.intellij.database.view;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the check changes of schema nodes: a node reports to its parent, and the root to whoever shows the tree.
 */
public interface DbSchemaNodeReporter<N> {
  /**
   * Called with the node whose check state changed.
   */
  void onNodeChecked(@NotNull N node);
}
