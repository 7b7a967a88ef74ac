package com.intellij.database.view.structure

import com.intellij.database.model.basic.BasicNode

/**
 * One arrangement of the database view's tree: its root node and the children each node shows.
 */
class DvTreeLayer(val root: BasicNode, private val children: (BasicNode) -> Iterable<BasicNode>) {
  /**
   * The function is asked on every call and nothing is cached.
   */
  fun childrenOf(node: BasicNode): Iterable<BasicNode> = children(node)
}
