/*
 * Forms the top of the formatting block tree. setup stores the context and the root AST node, then
 * builds the single child through the subclass's makeNestedBlock, so both must be set before that
 * call. The root has no parent, indent or alignment and a NONE wrap, spans the root node's whole
 * text, and passes analyze and refine straight to its child. SqlFileRootBlock makes that child a
 * SqlFileBlock over the same node.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.BlockEx
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.util.TextRange

abstract class SqlRootBlock : SqlBlock(null), BlockEx, SqlSingleNodeBlock {
  final override lateinit var context: SqlFormattingContext
    private set

  override lateinit var blockNode: ASTNode

  internal lateinit var nestedBlock: SqlBlock

  override val nestedBlocks: List<SqlBlock>
    get() = listOf(nestedBlock)

  internal fun setup(context: SqlFormattingContext, rootNode: ASTNode) {
    this.context = context
    blockNode = rootNode
    nestedBlock = makeNestedBlock()
    this.hasUserBreaks = contains('\n')
  }

  init {
    myWrap = Wrap.createWrap(WrapType.NONE, false)
    myIndent = NONE_INDENT
  }

  protected abstract fun makeNestedBlock(): SqlBlock

  /**
   * There is nothing to grow here, because setup creates the only child.
   */
  override fun grow() {}

  override fun analyze() {
    nestedBlock.analyze()
  }

  override fun refine() {
    // The child's indent is forced to NONE before refining, so top-level content starts
    // unindented.
    nestedBlock.myIndent = NONE_INDENT
    nestedBlock.refine()
  }

  override val parent: SqlBlock?
    get() = null

  override fun getLanguage(): Language {
    return context.dialect as Language
  }

  override fun isLeaf(): Boolean {
    return false
  }

  override val range: TextRange
    get() = blockNode.textRange

  override val minLength: Int
    get() = Int.MAX_VALUE

  override fun contains(c: Char): Boolean {
    return blockNode.textContains(c)
  }

  override fun getWrap(): Wrap? {
    return myWrap
  }

  override val transitiveWrap: Wrap?
    get() = null

  override fun getIndent(): Indent {
    return NONE_INDENT
  }

  override fun getAlignment(): Alignment? {
    return null
  }

  override fun tailFormed() = true
  override fun tailCompleted() = true
}

/** The root of a SQL file's model: the block of the file. */
class SqlFileRootBlock : SqlRootBlock() {
  override fun makeNestedBlock(): SqlBlock = SqlFileBlock().setup(this, blockNode)
}
