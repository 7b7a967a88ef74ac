/*
 * Turns one syntax node that hosts code in an injected language into a formatter block whose
 * children are built on demand. setup must be called first: it binds parent and node, records
 * whether the node's text already contains a line break, and leaves the shape undecided.
 * getSubBlocks calls grow, which has the subclass fill injectedBlocks exactly once. Nested SQL
 * navigation finds nothing here, and the tail always counts as formed and completed.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Block
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange

abstract class SqlInjectionHostBlock : SqlBlock(null), SqlSingleNodeBlock {
  override lateinit var parent: SqlBlock
      protected set

  override lateinit var blockNode: ASTNode
      protected set

  protected val injectedBlocks = mutableListOf<Block>()

  /**
   * Guards makeInjectionBlocks, so later getSubBlocks calls return the same list instead of
   * appending duplicates. It also tells isLeaf whether injectedBlocks can be trusted yet.
   */
  internal var grown = false

  internal fun setup(parent: SqlBlock, node: ASTNode): SqlInjectionHostBlock {
    assert(parent !== this)
    this.parent = parent
    this.blockNode = node
    hasUserBreaks = contains('\n')
    // Unlike a leaf block, the shape is left open, because the injected children are not known
    // until grow runs.
    shape = BlockShape.DECIDE_LATER
    return this
  }

  override val context: SqlFormattingContext
    get() = parent.context

  override fun grow() {
    if (grown) return
    grown = true

    makeInjectionBlocks()
  }

  protected abstract fun makeInjectionBlocks()

  override fun getNode(): ASTNode = blockNode

  override val range: TextRange
    get() = blockNode.textRange

  override val minLength: Int
    get() = blockNode.textLength

  final override fun getSubBlocks(): List<Block> {
    grow()
    return injectedBlocks
  }

  override fun getFirstNestedSqlBlock(): SqlBlock? = null

  override fun getLastNestedSqlBlock(): SqlBlock? = null

  override fun contains(c: Char): Boolean {
    return context.textContains(blockNode.textRange, c)
  }

  override fun isLeaf(): Boolean {
    // before the injected blocks are built, judge by whether the node carries an injection at all
    return if (grown) injectedBlocks.isEmpty() else !blockNode.hasInjection()
  }

  override fun tailFormed(): Boolean {
    return true
  }

  override fun tailCompleted(): Boolean {
    return true
  }
}
