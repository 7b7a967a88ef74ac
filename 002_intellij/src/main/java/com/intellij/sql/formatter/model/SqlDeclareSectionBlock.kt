/*
 * Lays out a declare section whose variable and cursor definitions become ELEMENT blocks, then
 * decides whether those elements go on separate lines and how they align. The decision is built up
 * in steps: adjustProducedNestedBlocks counts the elements and sets mustWrap from the settings.
 * Then tuneNestedNodesAfterAnalysis may turn mustWrap on from the block shape. Last,
 * configureFormattingAttributes applies wraps and alignments. The two fields carry state between
 * these calls, so they must run in that order. decideSpacing controls whether line breaks are kept
 * before each element, and userRequiresExpand reports mustWrap.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCompositeElementTypes

public class SqlDeclareSectionBlock : SqlRangeBlock() {
  /**
   * Number of ELEMENT-role children; configureFormattingAttributes reads it, so it is zero until
   * adjustProducedNestedBlocks has run.
   */
  private var countOfElements = 0
  private var mustWrap = false

  override fun makeBlock(node: ASTNode): SqlBlock {
    when (node.getElementType()) {
      SqlCompositeElementTypes.SQL_VARIABLE_DEFINITION -> return SqlVariableDefinitionBlock()
        .withSetup(this, node)
        .withRole(BlockRole.ELEMENT)
      SqlCompositeElementTypes.SQL_CURSOR_DEFINITION -> return SqlCursorDefinitionBlock()
        .withSetup(this, node)
        .withRole(BlockRole.ELEMENT)
      else -> return super.makeBlock(node)
    }
  }

  override fun adjustProducedNestedBlocks() {
    super.adjustProducedNestedBlocks()
    countOfElements = nestedBlocks.filter(BlockRole.ELEMENT).count()
    // With IMP_DECLARE_EL_WRAP set to 1, two definitions give a count of 2 and force wrapping. A
    // single definition does not, unless IMP_DECLARE_CONTENT_WRAP is on.
    mustWrap =
      context.sql.IMP_DECLARE_CONTENT_WRAP ||
      (context.sql.IMP_DECLARE_EL_WRAP == 0 && hasUserBreaks) ||
      (context.sql.IMP_DECLARE_EL_WRAP == 1 && countOfElements >= 2)
  }

  override fun tuneNestedNodesAfterAnalysis() {
    super.tuneNestedNodesAfterAnalysis()
    // A wrap decision already taken is never reverted here; the steps below can only switch it on.
    if (mustWrap) return
    when (shape) {
      BlockShape.DECIDE_LATER -> {
        // 2 - each if multi-rows
        if (context.sql.IMP_DECLARE_EL_WRAP == 2) {
          mustWrap = nestedBlocks.any { it.role == BlockRole.ELEMENT && it.shape == BlockShape.DECIDED_TO_MULTI_ROWS }
        }
      }
      // A section already laid out over several rows always wraps its elements.
      BlockShape.DECIDED_TO_MULTI_ROWS -> mustWrap = true
      else -> {}
    }
  }

  override fun configureFormattingAttributes() {
    val wrapOnElements = if (context.sql.IMP_DECLARE_CONTENT_WRAP) makeWrap(WrapType.ALWAYS) else null
    // A lone element has nothing to line up with, so alignment needs at least two.
    val alignElements = countOfElements >= 2
    val elementWrap = if (mustWrap) makeWrap(wrapOnElements, context.sql.IMP_DECLARE_EL_WRAP) else null
    val elementAlign = if (alignElements) makeLeftAlignment() else null
    // The first element gets only the content wrap (ALWAYS or null), never elementWrap, so
    // wrapping between elements starts with the second one.
    nestedBlocks.find(BlockRole.ELEMENT)?.let {
      it.myWrap = wrapOnElements
      it.myAlign = elementAlign
    }
    if (alignElements) {
      // set wrap/align
      nestedBlocks.filter(BlockRole.ELEMENT).skip(1).forEach {
        it.myWrap = elementWrap
        it.myAlign = elementAlign
      }
      if (context.sql.IMP_DECLARE_ALIGN_TYPE || context.sql.IMP_DECLARE_ALIGN_EQ || context.sql.IMP_DECLARE_ALIGN_DEFAULT) {
        // Each alignment is created once and shared by all elements, which makes the matching
        // parts line up in columns; the prefix is aligned on its right edge, the other parts on
        // their left.
        val elementAlignPrefix = if (context.sql.IMP_DECLARE_ALIGN_TYPE) makeRightAlignmentBS() else null
        val elementAlignType = if (context.sql.IMP_DECLARE_ALIGN_TYPE) makeLeftAlignmentBS() else null
        val elementAlignEq = if (context.sql.IMP_DECLARE_ALIGN_EQ) makeLeftAlignmentBS() else null
        val elementAlignAmendment = if (context.sql.IMP_DECLARE_ALIGN_DEFAULT) makeLeftAlignmentBS() else null

        // align the inner parts of every element with each other
        nestedBlocks.filter(BlockRole.ELEMENT).forEach { element ->
          element.grow()
          element.nestedBlocks.forEach {
            when (it.role) {
              BlockRole.PREFIX -> it.myAlign = elementAlignPrefix
              BlockRole.TYPE -> it.myAlign = elementAlignType
              BlockRole.EQ -> it.myAlign = elementAlignEq
              BlockRole.AMENDMENT -> it.myAlign = elementAlignAmendment
              else -> {}
            }
          }
        }

      }

    }
  }

  /**
   * Only the gap before an element is decided here; a result of false for keepLB drops the user's
   * line break there.
   */
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    when (block2.role) {
      BlockRole.ELEMENT ->
        // keep line breaks on 0, and on 3 only after a delimiter
        return context.makeSpace(keepLB =
                                 when (context.sql.IMP_DECLARE_EL_WRAP) {
                                   0 -> true
                                   3 -> block1.role == BlockRole.DELIMITER
                                   else -> false
                                 })
      else -> return super.decideSpacing(block1, block2)
    }
  }

  override fun userRequiresExpand() = mustWrap
}
