package com.jetbrains.clones.core

import com.intellij.lang.LighterASTNode
import com.intellij.psi.tree.IElementType

/**
 * A node with the hash of its subtree.
 */
data class NodeHash(val node: LighterASTNode, val hash: Long)

/**
 * Hash of an element type: distinct for each registered type.
 */
fun hash(type: IElementType): Long = (type.index + 1) * -7046029254386353131L

/**
 * Hash of a list of node hashes, which depends on their order.
 */
fun nodeListHash(hashes: List<NodeHash>): Long = hashes.fold(1L) { result, nodeHash -> result * 31 + nodeHash.hash }
