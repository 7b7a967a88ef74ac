/*
 * Represents a single syntax node as an indivisible formatter block. setup binds parent and node
 * and fixes the shape at once: multiple rows if the node's text contains a newline, otherwise one
 * row. grow, analyze and refine do nothing, and the block is its own first and last leaf, so walks
 * down the tree end here.
 */
package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.tree.IElementType

open class SqlLeafBlock : SqlBlock(null), SqlSingleNodeBlock {
  override lateinit var parent: SqlBlock
      protected set

  override lateinit var blockNode: ASTNode
      protected set

  override val context: SqlFormattingContext
    get() = parent.context

  val elementType: IElementType
    get() = blockNode.elementType

  override val nestedBlocks: List<SqlBlock>
    get() = emptyList()

  fun setup(parent: SqlBlock, node: ASTNode) {
    assert(parent !== this)
    this.parent = parent
    this.blockNode = node
    hasUserBreaks = contains('\n')
    // For example, a node whose text spans two lines gets DECIDED_TO_MULTI_ROWS. A single-line
    // node gets DECIDED_TO_ONE_ROW.
    shape = if (hasUserBreaks) BlockShape.DECIDED_TO_MULTI_ROWS else BlockShape.DECIDED_TO_ONE_ROW
  }

  final override fun grow() {}

  final override fun analyze() {}

  final override fun refine() {}

  final override fun getFirstNestedSqlBlock(): SqlBlock? = null

  final override fun getLastNestedSqlBlock(): SqlBlock? = null

  final override fun getFirstLeafBlock(): SqlLeafBlock = this

  final override fun getLastLeafBlock(): SqlLeafBlock = this

  final override fun contains(c: Char): Boolean = blockNode.textContains(c)

  override fun requiresFollowingBreak(): Boolean {
    return MUST_FOLLOWED_BY_NL_TYPES.contains(blockNode.elementType)
  }

  val text: String
    get() = blockNode.text

  override fun toString(): String {

    // trimMiddle shortens the node text to at most 80 characters, keeping its start and end. Debug
    // output stays readable for long literals this way.
    return super.toString() + ": " + StringUtil.trimMiddle(text, 80)
  }

  override fun getNode(): ASTNode = blockNode

  override val range: TextRange
    get() = blockNode.textRange

  override val minLength: Int
    get() = blockNode.textLength

  override fun isLeaf(): Boolean = true
}
