/*
 * Represents a contiguous run of AST nodes as a formatting block, taking its formatting context
 * from the parent block. setup records the covered range, notes whether that text contains a
 * newline, and lets subclasses reshape the node list through adjustNestedNodes. grow builds the
 * child blocks once, either by running a FlowProcessor when flowPatterns() gives patterns or by
 * making one block per node, and subclasses extend this through produceNestedBlocks and
 * adjustProducedNestedBlocks.
 */
package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser
import com.intellij.sql.firstLeaf
import com.intellij.sql.lastLeaf
import kotlin.ranges.IntRange

open class SqlRangeBlock : SqlFlowBlock(null) {
  final override lateinit var range: TextRange
    private set
  protected lateinit var nestedNodes: List<ASTNode>

  override var minLength: Int = 0

  override val context: SqlFormattingContext
    get() = parent!!.context

  /**
   * This is set in grow's finally, so a second grow returns at once even if the first one threw.
   */
  private var grown = false

  internal fun setup(parent: SqlBlock, range: TextRange, nodes: List<ASTNode>): SqlRangeBlock {
    super.setup(parent)
    this.range = range
    nestedNodes = nodes
    // This must come after super.setup and the range assignment, because contains reads the
    // parent's context and the range.
    this.hasUserBreaks = contains('\n')
    adjustNestedNodes()
    return this
  }

  fun setup(parent: SqlBlock, nodes: List<ASTNode>): SqlRangeBlock {
    assert(nodes.isNotEmpty())
    // Nodes at 10..14 and 20..25 give TextRange(10, 25), gaps included. The assert guards first()
    // against an empty list.
    val range = TextRange(nodes.first().textRange.startOffset, nodes.last().textRange.endOffset)
    return setup(parent, range, nodes)
  }

  protected open fun adjustNestedNodes() {}
  protected fun flattenNestedNodes(whetherToFlatten: (ASTNode) -> Boolean) {
    val traverser = SyntaxTraverser.astTraverser().withRoots(nestedNodes)

    // Nodes the predicate accepts are replaced by their descendants, other nodes are kept whole,
    // and whitespace is dropped.
    nestedNodes = traverser.expandAndSkip { whetherToFlatten.invoke(it) }.traverse().filter { it.psi !is PsiWhiteSpace }.toList()
  }

  override fun grow() {
    if (grown) return
    try {
      produceNestedBlocks()
      adjustProducedNestedBlocks()
    }
    finally {
      grown = true
    }
  }

  override fun isLeaf() = false

  override fun toString(): String {
    if (nestedNodes.isEmpty()) return super.toString()
    val str = rangeRepresentation(nestedNodes.first().firstLeaf(), nestedNodes.last().lastLeaf())
    return super.toString() + ": " + str
  }

  override fun contains(c: Char): Boolean = context.textContains(range, c)

  protected fun produceNestedBlocksInRange(range: IntRange?) {
    // An IntRange is inclusive while subList excludes its end, so 1..3 takes indices 1, 2 and 3. A
    // null range takes every node.
    val nodesToProcess = range?.let { nestedNodes.subList(it.first, it.last + 1) } ?: nestedNodes

    flowPatterns()?.let {
      val walker = FlowProcessor(context, this, nodesToProcess, it, flowToProduceCommentsFlowBlocks())
      walker.processAll()
    } ?: run {
      for (node in nodesToProcess) {
        val block = makeBlock(node)
        // Only blocks that makeBlock left with the NOTHING role get one from determineRole.
        if (block.role == BlockRole.NOTHING) block.role = determineRole(node)
        addNestedBlock(block)
      }
    }
  }

  protected open fun produceNestedBlocks() = produceNestedBlocksInRange(null)
  protected open fun adjustProducedNestedBlocks() {}
}
