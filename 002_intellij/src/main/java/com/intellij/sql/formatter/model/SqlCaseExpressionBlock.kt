/*
 * Lays out a SQL CASE expression for the formatter. The companion's patterns split its children
 * into a CASE prefix, WHEN/THEN and ELSE clause elements (each a CaseElement) and an END suffix.
 * configureFormattingAttributes then sets wrap, indent and alignment on those roles from the
 * context.sql settings. It also reaches one level into each clause to wrap and align the THEN and
 * ELSE keywords, which CaseElement exposes by reporting the WHEN, THEN and ELSE sub-clauses for
 * flattening.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.util.containers.JBIterable

internal class SqlCaseExpressionBlock : SqlNodeBlock(), SqlExpressionBlock {
  /**
   * Block for one WHEN…THEN clause or ELSE clause inside the expression.
   */
  private class CaseElement : SqlNodeBlock() {
    override fun whetherToFlatten(node: ASTNode): Boolean {
      val t = node.elementType
      return t === SqlElementTypes.SQL_WHEN_CLAUSE ||
             t === SqlElementTypes.SQL_THEN_CLAUSE ||
             t === SqlElementTypes.SQL_ELSE_CLAUSE
    }

    override fun configureFormattingAttributes() {
      val i = Indent.getNormalIndent()
      // Every nested block after the first gets a normal indent, and the first keeps its default.
      JBIterable.from(nestedBlocks).skip(1).forEach { it.myIndent = i } // omit when
    }

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      val t = (block1 as? SqlLeafBlock)?.elementType
      // A break after THEN or ELSE is forced only when EXPR_CASE_KEEP_NL_AFTER_THEN is set; all
      // other pairs fall back to the base spacing.
      if ((t === SqlElementTypes.SQL_THEN || t === SqlElementTypes.SQL_ELSE) &&
          context.sql.EXPR_CASE_KEEP_NL_AFTER_THEN) {
        return context.makeBreak()
      }
      return super.decideSpacing(block1, block2)
    }
  }


  override fun flowPatterns() = patterns

  override fun configureFormattingAttributes() {
    val s = context.sql
    val whenWrap = s.EXPR_CASE_WHEN_WRAP
    val whenIndent = s.EXPR_CASE_WHEN_INDENT
    val thenWrap = s.EXPR_CASE_THEN_WRAP
    val wrapType = if (shape == BlockShape.DECIDED_TO_MULTI_ROWS || thenWrap) WrapType.ALWAYS else WrapType.CHOP_DOWN_IF_LONG
    // This single wrap is shared by the clauses and the END suffix, and is passed to makeWrap for
    // each THEN keyword.
    val w = makeWrap(wrapType)
    val i = when {
      whenIndent -> Indent.getNormalIndent(true)
      else -> NONE_INDENT
    }

    // With whenWrap off, the first clause is skipped and keeps its defaults; for example, with
    // three clauses only the second and third get w and i.
    nestedBlocks.filter(BlockRole.ELEMENT)
      .skip(if (whenWrap) 0 else 1)
      .forEach {
        it.myWrap = w
        it.myIndent = i
      }
    val thenIndent = Indent.getNormalIndent(true)
    // keywords inside the clauses
    nestedBlocks.asSequence().filterIsInstance<SqlBlock>().flatMap { it.nestedBlocks.asSequence() }.filterIsInstance<SqlKeyword>()
      .filter { it.elementType === SqlElementTypes.SQL_THEN }.forEach {
        it.myWrap = makeWrap(w, if (thenWrap) WrapType.ALWAYS else WrapType.NORMAL)
        it.myIndent = thenIndent
      }

    when (context.sql.EXPR_CASE_END) {
      // Only values 1 and 2 give END the shared wrap; any other value leaves its wrap untouched.
      1, 2 -> nestedBlocks.filter(BlockRole.SUFFIX).first()?.myWrap = w
    }

    // All clause elements share one alignment, so they start in the same column.
    val alignForWhen = makeLeftAlignment()
    nestedBlocks.filter(BlockRole.ELEMENT).forEach { it.myAlign = alignForWhen }

    // The branches are tried in order, so when WHEN wraps without indent, CASE joins the clause
    // column even if EXPR_CASE_END is 1.
    val alignForCase = when {
      whenWrap && !whenIndent -> alignForWhen
      s.EXPR_CASE_END == 1 -> makeLeftAlignment()
      else -> null
    }
    nestedBlocks.filter(BlockRole.PREFIX).first()?.myAlign = alignForCase

    // END aligns with CASE for 1, with the clauses for 2, and otherwise gets no alignment.
    val alignForEnd = when (s.EXPR_CASE_END) {
      1 -> alignForCase
      2 -> alignForWhen
      else -> null
    }
    nestedBlocks.filter(BlockRole.SUFFIX).first()?.myAlign = alignForEnd

    if (s.EXPR_CASE_THEN_ALIGN) {
      // ELSE keywords join the THEN column only when EXPR_CASE_ELSE_ALIGN_THEN is also set.
      val alignForThen = if (thenWrap) makeLeftAlignment() else makeLeftAlignmentBS()
      nestedBlocks.asSequence().filterIsInstance<SqlBlock>().flatMap { it.nestedBlocks.asSequence() }.filterIsInstance<SqlKeyword>()
        .filter {
          it.elementType === SqlElementTypes.SQL_THEN ||
          s.EXPR_CASE_ELSE_ALIGN_THEN && it.elementType === SqlElementTypes.SQL_ELSE
        }.forEach { it.myAlign = alignForThen }
    }
  }

  /**
   * Returns 2 when EXPR_CASE_COLLAPSE is set and 1 otherwise; userRequiresExpand below is the
   * inverse of the same flag.
   */
  override fun userWrapSetting(): Int = if (context.sql.EXPR_CASE_COLLAPSE) 2 else 1

  override fun userRequiresExpand() = !context.sql.EXPR_CASE_COLLAPSE

  private companion object {
    val patterns: List<FlowPattern> = listOf(
      SingletonPattern(matchType(SqlCommonKeywords.SQL_CASE), BlockRole.PREFIX, { SqlKeyword() }),
      SingletonPattern(matchType(SqlElementTypes.SQL_CASE_WHEN_THEN_CLAUSE), BlockRole.ELEMENT, { CaseElement() }),
      SingletonPattern(matchType(SqlElementTypes.SQL_ELSE_CLAUSE), BlockRole.ELEMENT, { CaseElement() }),
      SingletonPattern(matchType(SqlElementTypes.SQL_END), BlockRole.SUFFIX, { SqlKeyword() })
    )
  }
}
