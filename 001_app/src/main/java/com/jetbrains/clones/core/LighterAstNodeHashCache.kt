package com.jetbrains.clones.core

import com.intellij.lang.LighterASTNode

/**
 * The hashes computed so far for the nodes of a tree.
 */
class LighterAstNodeHashCache {
  private val hashes = HashMap<LighterASTNode, Long>()

  operator fun get(node: LighterASTNode): Long? = hashes[node]

  operator fun set(node: LighterASTNode, hash: Long) {
    hashes[node] = hash
  }
}
