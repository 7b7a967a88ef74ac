/*
 * Lays out an EXISTS clause as an EXISTS keyword block followed by a parenthesized subquery body.
 * The two flow patterns tag the keyword as PREFIX and the parenthesized span as BODY, building the
 * body as the nested ExistsClauseParenthesizedSubqueryBlock. Callable references, argument lists
 * and identifiers are flattened, both here and inside that body, so their children are laid out
 * directly. The SUBQUERY_OPENING setting picks the body's wrap and indent, and
 * SUBQUERY_PAR_SPACE_BEFORE picks the spacing before the parenthesis.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlCommonTokens
import com.intellij.sql.psi.SqlCompositeElementTypes

class SqlExistsClauseBlock : SqlNodeBlock() {
  private companion object {
    /**
     * Node types whose children are spliced into the parent block instead of forming a block of
     * their own.
     */
    val flattenBlockTypes: Set<IElementType> = setOf(SqlCompositeElementTypes.SQL_ANY_CALLABLE_REFERENCE,
                                                     SqlCompositeElementTypes.SQL_ARGUMENT_LIST,
                                                     SqlCompositeElementTypes.SQL_IDENTIFIER)
    
    val patterns: List<FlowPattern> = listOf(
      SingletonPattern(0, 1, matchSingleText("exists"), BlockRole.PREFIX, ::SqlKeyword),
      StartStopPattern(1, 2,
                       matchType(SqlCommonTokens.SQL_LEFT_PAREN),
                       matchType(SqlCommonTokens.SQL_RIGHT_PAREN),
                       BlockRole.BODY,
                       { ExistsClauseParenthesizedSubqueryBlock() })
    )
    
  }

  override fun flowPatterns(): List<FlowPattern> = patterns
  
  override fun whetherToFlatten(node: ASTNode): Boolean = node.elementType in flattenBlockTypes

  override fun configureFormattingAttributes() {
    val subqueryOpening = context.sql.SUBQUERY_OPENING
    
    // values above 1 force a wrap before the subquery, 3 keeps it unindented
    if (subqueryOpening > 0) {
      val w = makeWrap(if (subqueryOpening <= 1) WrapType.NONE else WrapType.ALWAYS)
      val i = if (subqueryOpening == 3) NONE_INDENT else NORMAL_INDENT
      
      nestedBlocks.find(BlockRole.BODY)?.apply { 
        myWrap = w
        myIndent = i
        // Clearing alignment stops the wrapped subquery from lining up with anything else.
        myAlign = null
      }
    }
  }
  
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    val r1 = block1.role
    val r2 = block2.role
    
    // Either condition selects the gap between the keyword and the parenthesized body.
    return if (r1 == BlockRole.PREFIX || r2 == BlockRole.BODY) {
      val spaceBefore = context.sql.SUBQUERY_PAR_SPACE_BEFORE
      val wrapping = context.sql.SUBQUERY_OPENING > 1
      
      // 1 puts a space before the parenthesis, 2 puts none
      return when (spaceBefore) {
        // keepLB mirrors whether the body is set to wrap, so a line break before the parenthesis
        // survives only then.
        1 -> context.makeSpace(keepLB = wrapping)
        2 -> context.makeNoSpace(wrapping)
        else -> null
      }
    }
    else super.decideSpacing(block1, block2)
  }
  
  
  class ExistsClauseParenthesizedSubqueryBlock : SqlParenthesizedSubqueryBlock() {
    override fun adjustNestedNodes() {
      flattenNestedNodes { it.elementType in flattenBlockTypes }
    }
  }
}
