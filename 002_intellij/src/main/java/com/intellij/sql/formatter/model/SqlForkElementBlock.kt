/*
 * Base for the sealed fork element blocks, which assign roles and wrap, indent and shape settings
 * to the parts of an IF-style construct. Expressions become BODY and statements become ELEMENT.
 * Each nested section, inner statement and the closing END keyword get the fork block's shared
 * wrap and an indent, both chosen by the IMP_IF_THEN settings. A shape can also be pushed down
 * recursively through nested fork elements.
 */
package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlStatement

sealed class SqlForkElementBlock : SqlNodeBlock() {
  abstract val forkBlock: SqlForkBlock?

  override fun determineRole(node: ASTNode): BlockRole =
    when (node) {
      is SqlExpression -> BlockRole.BODY
      is SqlStatement -> BlockRole.ELEMENT
      else -> super.determineRole(node)
    }
  
  override fun userRequiresExpand(): Boolean = !context.sql.IMP_IF_THEN_COLLAPSE

  override fun configureFormattingAttributes() {
    val s = context.sql
    // Shared wrap from the enclosing fork block; it is null when there is none, which leaves the
    // affected blocks unwrapped.
    val w = forkBlock?.forkWrap 

    for (block in nestedBlocks) {
      when {
        // ELSIF sections always take the shared wrap, while other sections depend on the THEN or
        // ELSE wrap settings.
        block is SqlElsifSectionBlock -> {
          val toIndent = s.IMP_IF_THEN_INDENT_THEN_ELSE
          
          block.myWrap = w
          block.myIndent = if (toIndent) NORMAL_INDENT else NONE_INDENT
        }
        
        block is SqlForkSectionBlock -> {
          val toWrap = if (block.isElse) s.IMP_IF_THEN_WRAP_ELSE else s.IMP_IF_THEN_WRAP_THEN
          val toIndent = s.IMP_IF_THEN_INDENT_THEN_ELSE
          
          block.myWrap = if (toWrap) w else null
          block.myIndent = if (toIndent) NORMAL_INDENT else NONE_INDENT
        }

        // Inner flow and statement blocks are always indented, whatever the settings.
        block is SqlCodeFlowBlock || block is SqlStatementBlock -> {
          block.myWrap = if (s.IMP_IF_THEN_WRAP_INNER) w else null
          block.myIndent = NORMAL_INDENT
        }

        block is SqlKeyword && block.elementType == SqlCommonKeywords.SQL_END -> {
          block.myWrap = w
          block.myIndent = if (s.IMP_IF_THEN_INDENT_END) NORMAL_INDENT else NONE_INDENT
        }
      }
    }
  }

  /**
   * Recursion descends only through SqlForkElementBlock children, so fork elements nested under
   * other block kinds keep their own shape.
   */
  internal fun overrideShape(shape: BlockShape) {
    nestedBlocks.forEach {
      if (it is SqlForkElementBlock) {
        it.shape = shape
        
        it.overrideShape(shape)
      }
    }
  }
}
