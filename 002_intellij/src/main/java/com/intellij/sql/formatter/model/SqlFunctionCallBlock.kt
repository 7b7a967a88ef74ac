package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlElementTypes

/**
 * Formats a function call by flattening its expression and argument lists, so that arguments,
 * parentheses and commas become direct children. Each child is given a role, `countRole` tallies
 * the arguments, and `configureFormattingAttributes` uses that tally to set wrap, indent and
 * alignment on them. `decideSpacing` then handles the spaces around the parentheses and commas and
 * leaves every other pair to the base class.
 */
class SqlFunctionCallBlock : SqlNodeBlock(), SqlExpressionBlock {
  private var countOfElements: Int = 0

  override fun whetherToFlatten(node: ASTNode): Boolean = node.elementType == SqlElementTypes.SQL_EXPRESSION_LIST ||
                                                            node.elementType == SqlElementTypes.SQL_ARGUMENT_LIST

  override fun determineRole(node: ASTNode): BlockRole {
    // The callee reference is the body, so it is never counted as an argument.
    if (node.elementType == SqlElementTypes.SQL_ANY_CALLABLE_REFERENCE) return BlockRole.BODY
    var r = super.determineRole(node)
    // Only children that the base leaves without a role become arguments.
    if (r == BlockRole.NOTHING) r = BlockRole.ELEMENT
    return r
  }

  override fun countRole(role: BlockRole) {
    if (role == BlockRole.ELEMENT) countOfElements++
  }

  override fun configureFormattingAttributes() {
    // A call with no arguments, such as `now()`, keeps its default attributes.
    if (countOfElements == 0) return
    // For `f(a)` the count is 1: continuation indent, but no alignment and no wrap. For `f(a, b)`
    // all arguments share one alignment, and they share one wrap only when the shape is beyond one
    // row.
    val multi = countOfElements >= 2
    val w = if (shape > BlockShape.DECIDED_TO_ONE_ROW && multi) makeWrap(WrapType.NORMAL) else null
    val i = Indent.getContinuationIndent()
    val a = if (multi) makeLeftAlignment() else null
    nestedBlocks.filter(BlockRole.ELEMENT).forEach {
      it.myWrap = w
      it.myIndent = i
      it.myAlign = a
    }
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    val s = context.sql
    val t1 = block1.primaryElementType()
    val t2 = block2.primaryElementType()
    return when {
      // This check comes first, so there is never a space between the callee and `(`, as in `f(`;
      // the settings for the inside of the parentheses and for commas apply only after it.
      t2 === SqlElementTypes.SQL_LEFT_PAREN -> context.makeNoSpace()
      t1 === SqlElementTypes.SQL_LEFT_PAREN || t2 === SqlElementTypes.SQL_RIGHT_PAREN -> context.makeSpace(s.EXPR_CALL_SPACE_INSIDE_PARENTHESES)
      t2 === SqlElementTypes.SQL_COMMA -> context.makeSpace(s.EXPR_CALL_SPACE_BEFORE_COMMA)
      t1 === SqlElementTypes.SQL_COMMA -> context.makeSpace(s.EXPR_CALL_SPACE_AFTER_COMMA)
      else -> return super.decideSpacing(block1, block2)
    }
  }
}
