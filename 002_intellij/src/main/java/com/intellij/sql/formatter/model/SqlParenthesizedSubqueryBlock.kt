/*
 * Formats a parenthesized subquery from the SUBQUERY_CONTENT and SUBQUERY_CLOSING settings. While
 * children are built, makeBlock records the first opening parenthesis, the closing parenthesis and
 * the query block. configureFormattingAttributes then reads those three fields to set each block's
 * wrap, indent and alignment, so it must run after makeBlock. It also sets defaultIndent, which
 * later serves as the indent for other children. Spacing and new-line indents are likewise chosen
 * by matching against the recorded blocks.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.isSymbol
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_PARENTHESIZED_QUERY_EXPRESSION

open class SqlParenthesizedSubqueryBlock: SqlParenthesizedBlock() {
  private var openingBlock: SqlBlock? = null
  private var closingBlock: SqlBlock? = null
  private var queryBlock: SqlQueryBlock? = null

  private var defaultIndent: Indent = NORMAL_INDENT

  // sometimes there is a single nested SQL_PARENTHESIZED_QUERY_EXPRESSION
  override fun adjustNestedNodes() {
    super.adjustNestedNodes()
    // Flattening happens only when the lone child is itself a parenthesized query expression; with
    // any other child count the list is left as built by the parent class.
    if (nestedNodes.size == 1 && nestedNodes[0].elementType == SQL_PARENTHESIZED_QUERY_EXPRESSION) {
      flattenNestedNodes { it.elementType == SQL_PARENTHESIZED_QUERY_EXPRESSION }
    }
  }

  override fun makeBlock(node: ASTNode): SqlBlock {
    val b = super.makeBlock(node)
    when {
      // Only the first '(' is kept, but each ')' and each query block overwrites the field, so the
      // last one seen wins.
      isSymbol(node, '(') -> if (openingBlock == null) openingBlock = b
      isSymbol(node, ')') -> closingBlock = b
      b is SqlQueryBlock -> queryBlock = b
    }
    return b
  }

  override fun tuneNestedNodesAfterAnalysis() {
    super.tuneNestedNodesAfterAnalysis()
    // A one-row parent is left alone; otherwise a query child that decided on one row takes this
    // block's shape instead, so it breaks together with the parentheses.
    if (shape == BlockShape.DECIDED_TO_ONE_ROW) return
    val block = nestedBlocks.firstOrNull { it is SqlQueryBlock } ?: return
    if (block.shape == BlockShape.DECIDED_TO_ONE_ROW) block.shape = shape
  }

  override fun configureFormattingAttributes() {
    val s = context.sql
    // The same wrap object is later given to both the query and the closing parenthesis.
    val w = makeWrap(if (shape == BlockShape.DECIDED_TO_MULTI_ROWS) WrapType.ALWAYS else WrapType.CHOP_DOWN_IF_LONG)

    defaultIndent = when (s.SUBQUERY_CONTENT) {
      3 -> Indent.getSpaceIndent(0, true)
      4 -> Indent.getNormalIndent(true)
      else ->  NORMAL_INDENT
    }

    var openingAlign: Alignment? = null
    val openingBlock = openingBlock
    if (openingBlock != null) {
      openingBlock.myIndent = NONE_INDENT
      // When the parent wraps always and has an alignment, that alignment is reused as
      // openingAlign and the '(' gets none of its own.
      val parentAlignment = if (parent?.myWrap.isAlways) parent?.myAlign else null
      if (parentAlignment == null) {
        openingAlign = makeLeftAlignment()
        openingBlock.myAlign = openingAlign
      } else {
        openingAlign = parentAlignment
        openingBlock.myAlign = null
      }
    }

    var queryAlign: Alignment? = null
    val queryBlock = queryBlock
    if (queryBlock != null) {
      queryBlock.myWrap = if (s.SUBQUERY_CONTENT >= 2) w else null
      // With value 3 the query shares the opening parenthesis alignment; otherwise it gets its own
      // left alignment only when SUBQUERY_CLOSING is 6, so the closing parenthesis can reuse it
      // below.
      queryAlign = when (s.SUBQUERY_CONTENT) {
        3 -> openingAlign
        else -> if (s.SUBQUERY_CLOSING == 6) makeLeftAlignment() else null
      }
      queryBlock.myIndent = defaultIndent
      queryBlock.myAlign = queryAlign
    }

    val closingBlock = closingBlock
    if (closingBlock != null) {
      closingBlock.myWrap = if (s.SUBQUERY_CLOSING >= 2) w else null
      // For example, SUBQUERY_CLOSING 4 gives ')' a zero-space indent and aligns it with '(',
      // while 6 gives it the query's indent and alignment.
      closingBlock.myIndent = when (s.SUBQUERY_CLOSING) {
        3, 4 -> Indent.getSpaceIndent(0, true)
        6 -> defaultIndent
        else -> NONE_INDENT
      }
      closingBlock.myAlign = when (s.SUBQUERY_CLOSING) {
        4 -> openingAlign
        6 -> queryAlign
        else -> null
      }
    }
  }

  override fun defaultChildIndent(block: SqlBlock) = defaultIndent

  override fun userRequiresExpand() = context.sql.QUERY_IN_ONE_STRING == 1 || context.sql.SUBQUERY_CONTENT >= 2

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    val s = context.sql
    return when (block2) {
      // The second argument is true only for setting values above 1.
      queryBlock -> context.makeSpace(s.SUBQUERY_PAR_SPACE_INSIDE, s.SUBQUERY_CONTENT > 1)
      closingBlock -> context.makeSpace(s.SUBQUERY_PAR_SPACE_INSIDE, s.SUBQUERY_CLOSING > 1)
      else -> super.decideSpacing(block1, block2)
    }
  }

  override fun getNewLineIndent(blocks: AdjacentBlocks): String? {
    val b1 = blocks.block1
    val r1 = b1?.role ?: BlockRole.NOTHING
    return when {
      // After the opening parenthesis a new line takes the query's current indent; after the body
      // it takes the indent of the body's last nested block, or of the body itself.
      r1 == BlockRole.PREFIX && queryBlock != null -> context.currIndentOf(queryBlock!!, true)
      r1 == BlockRole.BODY -> context.currIndentOf((b1?.lastNestedSqlBlock ?: b1) ?: return null, true)
      else -> super.getNewLineIndent(blocks)
    }
  }
}
