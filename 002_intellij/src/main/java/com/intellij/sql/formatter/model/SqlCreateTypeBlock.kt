/*
 * Formats a CREATE TYPE statement. whetherToFlatten opens table element lists and type elements
 * that begin with TABLE. The pattern groups the span from a left to a right parenthesis into a
 * content section, and inside that section each MEMBER keyword with its function definition
 * becomes one member routine block. configureFormattingAttributes then removes the indent from AS
 * and IS and wraps the parenthesized section when TABLE_OPENING exceeds 1.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.firstLeaf
import com.intellij.sql.psi.SqlCommonKeywords.SQL_AS
import com.intellij.sql.psi.SqlCommonKeywords.SQL_IS
import com.intellij.sql.psi.SqlCommonKeywords.SQL_MEMBER
import com.intellij.sql.psi.SqlCommonKeywords.SQL_TABLE
import com.intellij.sql.psi.SqlCommonTokens.SQL_LEFT_PAREN
import com.intellij.sql.psi.SqlCommonTokens.SQL_RIGHT_PAREN
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLE_ELEMENT_LIST
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TYPE_ELEMENT

class SqlCreateTypeBlock : SqlNodeBlock() {
  override fun whetherToFlatten(node: ASTNode): Boolean {
    // A type element is flattened only when its first leaf is TABLE; any other node is flattened
    // if it is an element list or the parent rule says so.
    return if (SQL_TYPE_ELEMENT.contains(node.elementType)) node.firstLeaf().elementType == SQL_TABLE
    else node.elementType == SQL_TABLE_ELEMENT_LIST || super.whetherToFlatten(node)
  }

  override fun flowPatterns(): List<FlowPattern> = patterns

  /**
   * Expansion is always required here, unlike the table block, where it follows TABLE_COLLAPSE.
   */
  override fun userRequiresExpand() = true

  override fun configureFormattingAttributes() {
    for (b in nestedBlocks) {
      if (b is SqlKeyword) {
        val elementType: IElementType = b.elementType
        if (elementType === SQL_AS || elementType === SQL_IS) b.myIndent = NONE_INDENT
      } else if (b is SqlTableParenthesizedColumnsSection) {
        // Unlike CREATE TABLE, the wrap is ALWAYS whatever TABLE_COLLAPSE says, and each section
        // gets a new wrap object.
        b.myWrap = if (context.sql.TABLE_OPENING > 1) makeWrap(WrapType.ALWAYS) else null
        b.myIndent = NONE_INDENT
      }
    }
  }

  class SqlTypeParenthesizedContentSection : SqlTableParenthesizedColumnsSection() {
    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      /**
       * A row made of MEMBER followed by the member function definition node, matched by type
       * name, becomes one element block.
       */
      val patterns = listOf(
        RowPattern(null, null, listOf(matchType(SQL_MEMBER), matchTypeName("ORA_MEMBER_FUNCTION_DEFINITION")), BlockRole.ELEMENT, { SqlTypeMemberRoutineBlock() })
      )
    }
  }

  class SqlTypeMemberRoutineBlock : SqlRangeBlock() {
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      // The space after MEMBER comes from makeSpace(true, false); every other pair uses the
      // inherited rule.
      return if (block1.primaryElementType() === SQL_MEMBER) context.makeSpace(true, false)
      else super.decideSpacing(block1, block2)
    }
  }

  companion object {
    val patterns: List<FlowPattern> = listOf(
      StartStopPattern(null, null, matchType(SQL_LEFT_PAREN), matchType(SQL_RIGHT_PAREN), BlockRole.NOTHING, { SqlTypeParenthesizedContentSection() })
    )
  }
}
