package com.intellij.sql.formatter.model

import com.intellij.formatting.ASTBlock
import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.tree.IElementType

/**
 * A block of the SQL formatting model: a range of the text with the role it plays in its parent, the shape it takes
 * (one row or many) and the wrap, indent and alignment its parent gives it.
 *
 * Lifecycle: the parent sets a block up, [grow] makes its nested blocks, [analyze] decides its shape bottom-up, and
 * [refine] lets each block configure the attributes of its nested blocks top-down.
 */
sealed class SqlBlock(@Suppress("UNUSED_PARAMETER") unused: Nothing?) : Block, ASTBlock, SqlBlockNavigation {
  abstract val context: SqlFormattingContext
  abstract val parent: SqlBlock?
  abstract val nestedBlocks: List<SqlBlock>
  abstract val range: TextRange
  /** The length of the block laid out on one row. */
  abstract val minLength: Int

  var role: BlockRole = BlockRole.NOTHING
  var shape: BlockShape = BlockShape.UNDECIDED
  /** Whether the original text of the block holds a line break. */
  var hasUserBreaks: Boolean = false

  var myWrap: Wrap? = null
  var myIndent: Indent? = null
  var myAlign: Alignment? = null

  /** The wrap that breaks the line before this block: its own, or that of the parent it starts. */
  open val transitiveWrap: Wrap?
    get() = myWrap ?: parent?.takeIf { it.range.startOffset == range.startOffset }?.transitiveWrap

  open val debugName: String
    get() = javaClass.simpleName + (getDebugNameSuffix()?.let { "[$it]" } ?: "")

  open fun getDebugNameSuffix(): String? = null

  abstract fun grow()

  open fun analyze() {}

  open fun refine() {}

  abstract fun contains(c: Char): Boolean

  fun hasRole(role: BlockRole): Boolean = nestedBlocks.any { it.role == role }

  fun setAttributes(wrap: Wrap?, indent: Indent?, alignment: Alignment?) {
    myWrap = wrap
    myIndent = indent
    myAlign = alignment
  }

  /** Whether the line must end after this block (a line comment). */
  open fun requiresFollowingBreak(): Boolean = lastLeafBlock?.takeIf { it !== this }?.requiresFollowingBreak() ?: false

  /** Whether the block ends as its syntax wants, so that text typed after it no longer belongs to it. */
  open fun tailFormed(): Boolean = true

  /** Whether the block and its last nested blocks, all the way down, are formed. */
  open fun tailCompleted(): Boolean = tailFormed() && (nestedBlocks.lastOrNull { !it.range.isEmpty }?.tailCompleted() ?: true)

  /** The indent of a new line typed between the two nested blocks; null when this block has none to give. */
  open fun getNewLineIndent(blocks: AdjacentBlocks): String? = null

  override fun getFirstNestedSqlBlock(): SqlBlock? = nestedBlocks.firstOrNull()

  override fun getLastNestedSqlBlock(): SqlBlock? = nestedBlocks.lastOrNull()

  override fun getFirstLeafBlock(): SqlLeafBlock? = firstNestedSqlBlock?.firstLeafBlock

  override fun getLastLeafBlock(): SqlLeafBlock? = lastNestedSqlBlock?.lastLeafBlock

  // ---- the platform's Block ----

  override fun getTextRange(): TextRange = range

  override fun getSubBlocks(): List<Block> {
    // The platform asks for sub-blocks through here, so the nested blocks are grown before they
    // are handed out.
    grow()
    return nestedBlocks
  }

  override fun getWrap(): Wrap? = myWrap

  override fun getIndent(): Indent? = myIndent

  override fun getAlignment(): Alignment? = myAlign

  override fun getSpacing(child1: Block?, child2: Block): Spacing? = null

  override fun getChildAttributes(newChildIndex: Int): ChildAttributes = ChildAttributes(NONE_INDENT, null)

  /**
   * Reports incomplete when any block along the last nested chain is not yet formed.
   */
  override fun isIncomplete(): Boolean = !tailCompleted()

  override fun getNode(): ASTNode? = primaryNode()

  override fun toString(): String = debugName
}

/** A block made from one tree node. */
interface SqlSingleNodeBlock {
  val blockNode: ASTNode

  val blockElementTypes: IElementType
    get() = blockNode.elementType
}

/** A block that hosts a code section and hands its wrap to it. */
interface CodeSectionHostBlock {
  var hostWrap: Wrap?
}

/** The part a block plays in its parent. */
enum class BlockRole {
  NOTHING, ELEMENT, BODY, PREFIX, SUFFIX, DELIMITER, AMENDMENT, AS, EQ, HEAD, FOOT, ALIAS, ALIAS1, ALIAS2, NAME, TYPE, VALUE,
  PARAMETER, SINGLE, STARS, NESTED_QUERY, LINE_COMMENT, LARGE_COMMENT, TINY_COMMENT, ERROR, UNKNOWN
}

/** The rows a block takes, in order: not decided yet, one row, decided when laid out, many rows. */
enum class BlockShape {
  UNDECIDED, DECIDED_TO_ONE_ROW, DECIDE_LATER, DECIDED_TO_MULTI_ROWS;

  val expanding: Boolean get() = this == DECIDED_TO_MULTI_ROWS
  val collapsing: Boolean get() = this == DECIDED_TO_ONE_ROW
}

/** The blocks on both sides of an offset, and the block that holds them; same when the offset is inside one leaf. */
class AdjacentBlocks(val parent: SqlBlock?, val block1: SqlBlock?, val block2: SqlBlock?, val same: Boolean) {
  /**
   * The parent comes from block1 when it is there, else from block2.
   */
  constructor(block1: SqlBlock?, block2: SqlBlock?) : this(block1?.parent ?: block2?.parent, block1, block2, false)
}

/** A phrase found in a node list: which one of the patterns, and where. The end is exclusive. */
class FindPhraseResult(val index: Int, val begin: Int, val end: Int)

/** The value, or [to] when it is [from]. */
fun <T> T.change(from: T, to: T): T = if (this == from) to else this

fun <B : SqlBlock> B.withRole(role: BlockRole): B = apply { this.role = role }

fun rangeRepresentation(first: ASTNode, last: ASTNode): String =
  if (first === last) first.text else "${first.text} .. ${last.text}"

fun isKeyword(block: SqlBlock?, type: IElementType): Boolean = block is SqlKeyword && block.elementType === type

/**
 * Empty blocks never start with any character.
 */
fun startsWith(block: SqlBlock, c: Char): Boolean = block.range.length > 0 && block.context.text[block.range.startOffset] == c

/** Line comments of the block: one that has a line of its own keeps the indent and alignment of the element after it. */
fun configureLineComments(block: SqlBlock) {
  val blocks = block.nestedBlocks
  for ((i, b) in blocks.withIndex()) {
    // Only comments on a line of their own are changed; a comment that is the last block has
    // nothing to copy from.
    if (b !is SqlLineCommentBlock || !b.isWholeString()) continue
    val next = blocks.getOrNull(i + 1) ?: continue
    b.myIndent = next.myIndent
    b.myAlign = next.myAlign
    // The comment's own wrap is kept; the next element's is used only when it has none.
    if (b.myWrap == null) b.myWrap = next.myWrap
  }
}

/** The table options after the body of a CREATE statement: each starts a line of its own when the statement takes many rows. */
fun configureAttributesForPostfixOptions(block: SqlFlowBlock, nestedBlocks: List<SqlBlock>) {
  val options = nestedBlocks.filterIsInstance<SqlPostfixClauseBlock>()
  if (options.isEmpty()) return
  // Multi-row statements always break before each option; otherwise the options are chopped down
  // only when the line is too long.
  val w = block.makeWrap(if (block.shape == BlockShape.DECIDED_TO_MULTI_ROWS) com.intellij.formatting.WrapType.ALWAYS
                         else com.intellij.formatting.WrapType.CHOP_DOWN_IF_LONG)
  for (o in options) o.setAttributes(w, NONE_INDENT, null)
}

/**
 * Where the original text puts the delimiters of a list: 1 when they start lines, 2 when they end them,
 * 0 when it does neither.
 */
fun autodetectDelimiter(context: SqlFormattingContext, blocks: List<SqlBlock>): Int {
  var first = 0
  var last = 0
  for ((i, b) in blocks.withIndex()) {
    if (b.role != BlockRole.DELIMITER) continue
    val prev = blocks.getOrNull(i - 1)
    val next = blocks.getOrNull(i + 1)
    // A delimiter with line breaks on both sides counts for both sides. Example: three delimiters,
    // two after a break and one before one, give 1.
    if (prev != null && context.textContainsBetween(prev, b, '\n')) first++
    if (next != null && context.textContainsBetween(b, next, '\n')) last++
  }
  // A tie, including a list with no delimiters, gives 0.
  return when {
    first > last -> 1
    last > first -> 2
    else -> 0
  }
}
