// Stand-in for the IDE platform's com.intellij.util.containers.TreeTraversal, holding only what this project calls.
package com.intellij.util.containers;

/** An order in which a tree is walked. */
public enum TreeTraversal {
  /** Every node, a parent before its children. */
  PRE_ORDER_DFS,
  /** The leaves only, left to right. */
  LEAVES_DFS
}
