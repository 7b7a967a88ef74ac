package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.sql.psi.SqlTokens

/**
 * A block with nested blocks made from tree nodes, one a node or one a run of nodes that a flow pattern matches.
 * Its hooks let each kind of block choose the nodes, the roles, the shape and the attributes of its nested blocks.
 */
sealed class SqlFlowBlock(@Suppress("UNUSED_PARAMETER") unused: Nothing?) : SqlBlock(null) {
  /**
   * This is set only by setup. The assert, when assertions are enabled, stops a block from being
   * its own parent.
   */
  private var myParent: SqlBlock? = null

  override val parent: SqlBlock?
    get() = myParent

  override val nestedBlocks: MutableList<SqlBlock> = ArrayList()

  override var minLength: Int = 0

  /**
   * These flags make analyze and refine run once each. Refine calls analyze first, so calling
   * refine alone is enough.
   */
  private var analyzed = false
  private var refined = false

  fun setup(parent: SqlBlock?) {
    assert(parent !== this)
    myParent = parent
  }

  // ---- growing ----

  /** The patterns that group the nodes into blocks; null makes one block a node. */
  protected open fun flowPatterns(): List<FlowPattern>? = null

  protected open fun flowToProduceCommentsFlowBlocks(): Boolean = true

  open fun makeBlock(node: ASTNode): SqlBlock = makeDefaultBlock(this, node)

  open fun determineRole(node: ASTNode): BlockRole = node.usualRole()

  open fun addNestedBlock(block: SqlBlock) {
    nestedBlocks.add(block)
    countRole(block.role)
    considerBlock(block)
  }

  open fun countRole(role: BlockRole) {}

  open fun considerBlock(block: SqlBlock) {}

  /** Makes the nested blocks of the nodes: by the flow patterns, or one a node. */
  protected fun produceNestedBlocksOf(nodes: List<ASTNode>) {
    val patterns = flowPatterns()
    if (patterns != null) {
      // With patterns, the processor makes and adds the blocks. The per-node loop below, with its
      // role rule, is not used.
      FlowProcessor(context, this, nodes, patterns, flowToProduceCommentsFlowBlocks()).processAll()
      return
    }
    for (node in nodes) {
      val block = makeBlock(node)
      // A role set by makeBlock is kept; only NOTHING is replaced by determineRole.
      if (block.role == BlockRole.NOTHING) block.role = determineRole(node)
      addNestedBlock(block)
    }
  }

  // ---- analysis ----

  override fun analyze() {
    if (analyzed) return
    analyzed = true
    // Order matters: the nested blocks are grown and analysed before minLength sums them, and the
    // shape is decided only after that.
    grow()
    for (b in nestedBlocks) b.analyze()
    // One space is counted per gap. Nested lengths 3, 5 and 2 give 10 + 2 = 12; no nested blocks
    // give 0.
    minLength = nestedBlocks.sumOf { it.minLength } + maxOf(nestedBlocks.size - 1, 0)
    analyseOriginalCodeStyle()
    // A shape set before analysis is kept.
    if (shape == BlockShape.UNDECIDED) shape = decideShape()
    tuneNestedNodesAfterAnalysis()
  }

  open fun analyseOriginalCodeStyle() {}

  open fun userRequiresExpand(): Boolean = false

  /** 0 keeps the rows of the original text, 1 puts each element on a row of its own, 2 and 3 wrap when too long. */
  open fun userWrapSetting(): Int = 0

  open fun userElementsLineSetting(): Int = 0

  open fun tuneNestedNodesAfterAnalysis() {}

  private fun decideShape(): BlockShape {
    // When only adjusting, or when disabled, the original line breaks alone decide the shape.
    if (context.justAdjust || context.disabled) return if (hasUserBreaks) BlockShape.DECIDED_TO_MULTI_ROWS else BlockShape.DECIDED_TO_ONE_ROW
    val n = nestedBlocks.size
    if (nestedBlocks.any { it.shape == BlockShape.DECIDED_TO_MULTI_ROWS }) return BlockShape.DECIDED_TO_MULTI_ROWS
    // All blocks but the last are checked: a block that needs a break after it forces several rows
    // only if something follows it here. The sublist is empty when there are no nested blocks.
    if (nestedBlocks.subList(0, maxOf(n - 1, 0)).any { it.requiresFollowingBreak() }) return BlockShape.DECIDED_TO_MULTI_ROWS
    if (userRequiresExpand()) return BlockShape.DECIDED_TO_MULTI_ROWS
    // With one nested block, any break in the text lies inside that block and is left to it.
    if (userWrapSetting() == 0 && context.keepLineBreaks && hasUserBreaks && n > 1) return BlockShape.DECIDED_TO_MULTI_ROWS
    return when {
      // Above lengthThresholdMax the block gets many rows; at or below lengthThresholdMin it gets
      // one row; in between, the wrap decides later.
      minLength > context.lengthThresholdMax -> BlockShape.DECIDED_TO_MULTI_ROWS
      minLength <= context.lengthThresholdMin -> BlockShape.DECIDED_TO_ONE_ROW
      else -> BlockShape.DECIDE_LATER
    }
  }

  // ---- refinement ----

  override fun refine() {
    if (refined) return
    refined = true
    analyze()
    // Defaults fill only indents nobody set; configureFormattingAttributes runs after this and may
    // still change them.
    for (b in nestedBlocks) if (b.myIndent == null) b.myIndent = defaultChildIndent(b)
    if (!context.disabled) configureFormattingAttributes()
    // Nested blocks are refined after this block's configuration, so they can read what it set,
    // such as the IF's forkWrap.
    for (b in nestedBlocks) b.refine()
  }

  open fun configureFormattingAttributes() {}

  open fun defaultChildIndent(block: SqlBlock): Indent = NORMAL_INDENT

  fun makeWrap(type: WrapType?): Wrap? = if (type == null) null else Wrap.createWrap(type, false)

  fun makeWrap(type: WrapType, wrapFirstElement: Boolean): Wrap = Wrap.createWrap(type, wrapFirstElement)

  /** A wrap that can break only where the parent wrap has broken. */
  fun makeWrap(parentWrap: Wrap?, type: WrapType): Wrap =
    if (parentWrap == null) Wrap.createWrap(type, false) else Wrap.createChildWrap(parentWrap, type, false)

  /** A wrap by the shape: always for many rows, when too long for a shape decided later, none for one row. */
  fun makeWrap(shape: BlockShape): Wrap? = makeWrap(when (shape) {
    BlockShape.DECIDED_TO_MULTI_ROWS -> WrapType.ALWAYS
    BlockShape.DECIDE_LATER -> WrapType.CHOP_DOWN_IF_LONG
    else -> null
  })

  /** A wrap by a wrap setting (see [userWrapSetting]); none for 0. */
  fun makeWrap(setting: Int, wrapFirstElement: Boolean): Wrap? = wrapTypeOf(setting)?.let { makeWrap(it, wrapFirstElement) }

  fun makeWrap(parentWrap: Wrap?, setting: Int): Wrap? = wrapTypeOf(setting)?.let { makeWrap(parentWrap, it) }

  /**
   * 0, -1 and any other value give no wrap.
   */
  private fun wrapTypeOf(setting: Int): WrapType? = when (setting) {
    1 -> WrapType.ALWAYS
    2 -> WrapType.CHOP_DOWN_IF_LONG
    3 -> WrapType.NORMAL
    else -> null
  }

  /** One alignment for all nested blocks of the role. */
  fun tabify(role: BlockRole) {
    val a = makeLeftAlignmentBS()
    for (b in nestedBlocks.filter(role)) b.myAlign = a
  }

  /** One alignment for the inner blocks of the role in the nested blocks of the outer role. */
  fun tabifyInner(outer: BlockRole, inner: BlockRole) {
    val a: Alignment = makeLeftAlignmentBS()
    for (b in nestedBlocks.filter(outer)) {
      // The outer block is grown first so its inner block can be found.
      b.grow()
      b.nestedBlocks.find(inner)?.myAlign = a
    }
  }

  // ---- spacing ----

  override fun getSpacing(child1: Block?, child2: Block): Spacing? {
    // When formatting is disabled, every pair gets makeSafeSpacing(true) before any rule below
    // applies.
    if (context.disabled) return context.makeSafeSpacing(true)
    return if (child1 is SqlBlock && child2 is SqlBlock) decideSpacing(child1, child2) else null
  }

  /**
   * A break after a line comment, none inside brackets, before commas and around dots, a space elsewhere. Line breaks
   * of the original text are kept as the settings say.
   */
  open fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    // Rule order matters. A required break wins over everything else, and a close-spaced token on
    // the right wins over one on the left.
    if (block1.requiresFollowingBreak()) return context.makeBreak()
    val t1 = block1.lastLeafBlock?.elementType
    val t2 = block2.firstLeafBlock?.elementType
    if (t2 != null && USUALLY_RIGHT_CLOSELY_SPACES_TOKENS.contains(t2)) return context.makeNoSpace()
    // a call kept as tokens, f(x), stays as written
    if (t1 == SqlTokens.SQL_IDENT && t2 == SqlTokens.SQL_LEFT_PAREN && block1.range.endOffset == block2.range.startOffset) return context.makeNoSpace()
    if (t1 != null && USUALLY_LEFT_CLOSELY_SPACES_TOKENS.contains(t1)) return context.makeNoSpace()
    // A line comment that is already on the same line stays on that line.
    if (block2.role == BlockRole.LINE_COMMENT && !context.textContainsBetween(block1, block2, '\n')) return context.makeSpace(true, false)
    return context.makeSpace()
  }

  // ---- new lines typed by the user ----

  override fun getChildAttributes(newChildIndex: Int): ChildAttributes {
    // An index past the end means a new element appended after the last block.
    val b = nestedBlocks.getOrNull(newChildIndex) ?: return getChildAttributesForNewElementAtTheEnd()
    return ChildAttributes(b.myIndent, b.myAlign)
  }

  open fun getChildAttributesForNewElementAtTheEnd(): ChildAttributes =
    ChildAttributes(nestedBlocks.lastOrNull()?.myIndent ?: NONE_INDENT, null)

  /** Whether the nested block ends this block: nothing after it belongs here. */
  open fun isChildTerminal(child: SqlBlock): Boolean = false

  /** A list that ends with a delimiter, with its prefix or with an error waits for its next element. */
  override fun tailFormed(): Boolean {
    // Blocks with empty ranges are ignored; when none are left, the list counts as formed.
    val last = nestedBlocks.lastOrNull { !it.range.isEmpty } ?: return true
    if (isChildTerminal(last)) return true
    // A lone nested block counts as formed even if it is a prefix.
    return nestedBlocks.size == 1 || last.role != BlockRole.DELIMITER && last.role != BlockRole.PREFIX && last.role != BlockRole.ERROR
  }

  /**
   * A new line after a nested block starts where that block's line does, one indent in after an opening word or a head,
   * where the body of a section ending there does; before all of them, one indent in.
   */
  override fun getNewLineIndent(blocks: AdjacentBlocks): String? {
    // Before the first block, a new line takes this block's indent, one level further in unless
    // the next block has no indent. With no next block, it also goes one level further in.
    val b1 = blocks.block1 ?: return context.currIndentOf(this, false, blocks.block2?.myIndent?.let { it != NONE_INDENT } ?: true)
    if (b1.role == BlockRole.PREFIX || b1.role == BlockRole.HEAD) return context.currIndentOf(b1, false, true)
    // After a section whose last block is a body, a new line follows the body's indent.
    val body = (b1 as? SqlFlowBlock)?.lastNestedSqlBlock?.takeIf { it.role == BlockRole.BODY }
    return context.currIndentOf(body ?: b1)
  }

  override fun contains(c: Char): Boolean = context.textContains(range, c)
}

/** A block made from one node; its nested blocks come from the node's children. */
open class SqlNodeBlock : SqlFlowBlock(null), SqlSingleNodeBlock {
  override lateinit var blockNode: ASTNode
    protected set

  override val context: SqlFormattingContext
    get() = parent!!.context

  override val range: TextRange
    get() = blockNode.textRange

  private var grown = false

  open fun setup(parent: SqlBlock?, node: ASTNode): SqlNodeBlock {
    setup(parent)
    blockNode = node
    // This is set from the node's own text, before any growing.
    hasUserBreaks = contains('\n')
    return this
  }

  /** Whether the children of the child node take its place. */
  open fun whetherToFlatten(node: ASTNode): Boolean = false

  open fun listTheChildren(): List<ASTNode> = blockNode.listChildren(::whetherToFlatten)

  /**
   * Growing happens once; isLeaf may trigger it before analyze does.
   */
  override fun grow() {
    if (grown) return
    grown = true
    produceNestedBlocks(listTheChildren())
  }

  open fun produceNestedBlocks(nodes: List<ASTNode>) = produceNestedBlocksOf(nodes)

  override fun isLeaf(): Boolean {
    grow()
    return nestedBlocks.isEmpty()
  }

  override fun toString(): String = super.toString() + ": " + rangeRepresentation(blockNode, blockNode)
}

fun <B : SqlNodeBlock> B.withSetup(parent: SqlBlock, node: ASTNode): B = apply { setup(parent, node) }

/** A range block over the node's children. */
fun <B : SqlRangeBlock> B.withSetup(parent: SqlBlock, node: ASTNode): B = apply { setup(parent, node.textRange, node.listChildren()) }
