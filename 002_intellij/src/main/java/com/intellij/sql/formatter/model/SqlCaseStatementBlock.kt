/*
 * Lays out a CASE statement for the formatter. The patterns split its children into a head running
 * from CASE up to the first clause or END, WHEN/THEN clause elements, an ELSE amendment and an END
 * foot. considerBlock records the head, the first element, the last amendment and the last foot as
 * blocks are taken in. configureFormattingAttributes relies on those fields being filled first,
 * and sets wrap, indent and alignment from context.sql.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.WrapType
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCompositeElementTypes

class SqlCaseStatementBlock : SqlStatementBlock() {
  private var head: SqlBlock? = null
  private var firstElement: SqlBlock? = null
  private var amendment: SqlBlock? = null
  private var foot: SqlBlock? = null

  override fun flowPatterns() = patterns

  override fun considerBlock(block: SqlBlock) {
    super.considerBlock(block)
    when (block.role) {
      BlockRole.HEAD -> head = block
      // Only the first element is kept, so that the WHEN-wrap setting can exempt it below.
      BlockRole.ELEMENT -> if (firstElement == null) firstElement = block
      BlockRole.AMENDMENT -> amendment = block
      BlockRole.FOOT -> foot = block
      else -> {}
    }
  }

  override fun userRequiresExpand() = !context.sql.EXPR_CASE_COLLAPSE

  override fun configureFormattingAttributes() {
    val s = context.sql
    // Shared by head and foot when EXPR_CASE_END is 1, so that END lines up with CASE.
    val headAlign = if (s.EXPR_CASE_END == 1) makeLeftAlignment() else null
    val elemWrap = makeWrap(shape)
    val elemIndent = if (s.EXPR_CASE_WHEN_INDENT) NORMAL_INDENT else NONE_INDENT
    val elemAlign = makeLeftAlignment()
    val thenAlign = if (s.EXPR_CASE_THEN_ALIGN) makeLeftAlignmentBS() else null

    head?.apply {
      myWrap = null
      myIndent = NONE_INDENT
      myAlign = headAlign
    }

    nestedBlocks.filter(BlockRole.ELEMENT).forEach { element ->
      element.myWrap = when {
        // With WHEN wrapping off, the first clause gets no wrap object, and every later clause
        // shares elemWrap.
        !s.EXPR_CASE_WHEN_WRAP && element == firstElement -> null
        else -> elemWrap
      }
      element.myIndent = elemIndent
      element.myAlign = elemAlign

      // The clause body takes elemWrap only when THEN wrapping is on and the statement's shape is
      // at or past DECIDE_LATER in enum order; otherwise it gets its own NORMAL wrap.
      element.nestedBlocks.find(BlockRole.BODY)?.apply {
        myWrap = when {
          s.EXPR_CASE_THEN_WRAP && this@SqlCaseStatementBlock.shape >= BlockShape.DECIDE_LATER -> elemWrap
          else -> makeWrap(WrapType.NORMAL, true)
        }
        myIndent = NORMAL_INDENT
        myAlign = thenAlign
      }
    }

    amendment?.apply {
      // ELSE moves to the THEN column with a continuation indent only when both ELSE-align and
      // THEN-align are set; otherwise it lines up with the clauses.
      val right = s.EXPR_CASE_ELSE_ALIGN_THEN && thenAlign != null
      myWrap = elemWrap
      myIndent = if (right) Indent.getContinuationIndent() else NORMAL_INDENT
      myAlign = if (right) thenAlign else elemAlign
    }

    foot?.apply {
      // Value 1 aligns END with the head, and 2 with the clauses. Value 9 drops the wrap and uses
      // the clause indent but leaves the alignment unset. Any other value leaves the foot
      // untouched.
      when (s.EXPR_CASE_END) {
        1 -> {
          myWrap = elemWrap
          myIndent = NONE_INDENT
          myAlign = headAlign
        }

        2 -> {
          myWrap = elemWrap
          myIndent = elemIndent
          myAlign = elemAlign
        }

        9 -> {
          myWrap = null
          myIndent = elemIndent
        }
      }
    }
  }

  companion object {

    val patterns: List<FlowPattern> = let {
      // Element types at which the head pattern stops.
      val types = arrayOf<IElementType>(
        SqlCompositeElementTypes.SQL_CASE_WHEN_THEN_CLAUSE,
        SqlCompositeElementTypes.SQL_ELSE_CLAUSE,
        SqlCommonKeywords.SQL_END
      )
      listOf(
        StartUntilPattern(0, 1, matchType(SqlCommonKeywords.SQL_CASE), matchType(*types), BlockRole.HEAD, { SqlHeadBlock() }),
        SingletonExpandPattern(1, null, matchType(SqlCompositeElementTypes.SQL_CASE_WHEN_THEN_CLAUSE), BlockRole.ELEMENT, { SqlCaseClauseBlock() }),
        SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_ELSE_CLAUSE), BlockRole.AMENDMENT, { SqlCaseClauseBlock() }),
        TailPattern(null, 3, matchType(SqlCommonKeywords.SQL_END), BlockRole.FOOT, { SqlKeyword() })
      )
    }
  }
}
