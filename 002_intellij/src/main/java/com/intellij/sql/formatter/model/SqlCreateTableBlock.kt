/*
 * Formats a CREATE TABLE statement as a tree of formatter blocks. The companion's flow patterns
 * group the statement's children into a header section after CREATE, a parenthesized columns
 * section and option clauses, and whetherToFlatten decides which child nodes are opened so their
 * children can be matched. configureFormattingAttributes then sets wrap and indent on the columns
 * section, the AS keyword and the query from TABLE_OPENING, TABLE_COLLAPSE and the VIEW_ and
 * SUBQUERY_ settings. decideSpacing and getNewLineIndent place the columns section by the same
 * TABLE_OPENING value, so all three methods must agree on its cases.
 */
package com.intellij.sql.formatter.model

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCommonKeywords.SQL_AS
import com.intellij.sql.psi.SqlCommonKeywords.SQL_COMMIT
import com.intellij.sql.psi.SqlCommonKeywords.SQL_CREATE
import com.intellij.sql.psi.SqlCommonKeywords.SQL_DEFAULT
import com.intellij.sql.psi.SqlCommonKeywords.SQL_DELETE
import com.intellij.sql.psi.SqlCommonKeywords.SQL_OIDS
import com.intellij.sql.psi.SqlCommonKeywords.SQL_ON
import com.intellij.sql.psi.SqlCommonKeywords.SQL_PRESERVE
import com.intellij.sql.psi.SqlCommonKeywords.SQL_ROWS
import com.intellij.sql.psi.SqlCommonKeywords.SQL_TABLESPACE
import com.intellij.sql.psi.SqlCommonKeywords.SQL_USING
import com.intellij.sql.psi.SqlCommonKeywords.SQL_WITH
import com.intellij.sql.psi.SqlCommonKeywords.SQL_WITHOUT
import com.intellij.sql.psi.SqlCommonTokens.SQL_LEFT_PAREN
import com.intellij.sql.psi.SqlCommonTokens.SQL_RIGHT_PAREN
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_AS_QUERY_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_ENGINE_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_IDENTIFIER
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_PARENTHESIZED_QUERY_EXPRESSION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_QUERY_EXPRESSION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLESPACE_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TABLE_ELEMENT_LIST

class SqlCreateTableBlock : SqlDdlStatementBlock() {
  override fun whetherToFlatten(node: ASTNode): Boolean {
    // AS-query and element-list nodes are flattened in every dialect, so their parentheses,
    // columns and query become direct children that the patterns below can match.
    return if (node.elementType === SQL_AS_QUERY_CLAUSE || node.elementType === SQL_TABLE_ELEMENT_LIST) {
      true
    }
    else if (context.isDialect(Dbms.SQLITE)) {
      // SQLite-only clauses; the module reference type is matched by its name
      when {
        node.elementType === SQL_CLAUSE ||
        node.elementType.toString() == "SQL_MODULE_REFERENCE" -> true
        else -> false
      }
    }
    else {
      false
    }
  }

  override fun flowPatterns(): List<FlowPattern> = patterns

  /**
   * The INHERITS clause node is matched by type name and set up as a postfix clause block over its
   * own range and children, instead of the default block.
   */
  override fun makeBlock(node: ASTNode): SqlBlock = when (node.elementType.toString()) {
    "PG_INHERITS_TABLE_CLAUSE" -> SqlPostfixClauseBlock().also { it.setup(this, node.textRange, node.listChildren()) }
    else -> super.makeBlock(node)
  }

  override fun configureFormattingAttributes() {
    val openingSetting: Int = context.sql.TABLE_OPENING
    // One wrap object is shared by the columns section, AS keyword and query; with TABLE_COLLAPSE
    // they are chopped only when the line is too long, otherwise they always wrap.
    val w = makeWrap(if (context.sql.TABLE_COLLAPSE) WrapType.CHOP_DOWN_IF_LONG else WrapType.ALWAYS)
    // Only TABLE_OPENING 4 gives the columns section a normal indent; every other value leaves it
    // unindented.
    val i: Indent = if (openingSetting == 4) {
      Indent.getNormalIndent(true)
    }
    else NONE_INDENT

    nestedBlocks.find { it is SqlTableParenthesizedColumnsSection }?.let {
      // With TABLE_OPENING 3 the first nested block and the columns section share one left
      // alignment, so the section lines up with the start of the statement.
      if (context.sql.TABLE_OPENING == 3) {
        val sectionAlignment = makeLeftAlignment()
        nestedBlocks.firstOrNull()?.myAlign = sectionAlignment
        val section = nestedBlocks.find { it is SqlTableParenthesizedColumnsSection } as? SqlTableParenthesizedColumnsSection
        section?.setSectionAlignment(sectionAlignment)
      }
      it.myIndent = i
      // Openings of 1 or less keep the section on the same line, so no wrap is set; decideSpacing
      // handles the same values.
      it.myWrap = if (openingSetting > 1) w else null
    }

    nestedBlocks.find { it is SqlKeyword && it.elementType === SQL_AS }?.let {
      it.myWrap = if (context.sql.VIEW_WRAP_AS) w else null
      it.myIndent = NONE_INDENT
    }

    nestedBlocks.find { it is SqlQueryBlock || it is SqlParenthesizedSubqueryBlock }?.let {blockElement ->
      nestedBlocks.find { it is SqlKeyword && it.elementType === SQL_AS }?.let {
        it.myWrap = if (context.sql.VIEW_WRAP_AS) w else null
      }

      when (blockElement) {
        is SqlQueryBlock -> {
          blockElement.myWrap = if (context.sql.VIEW_WRAP_QUERY) w else null
          blockElement.myIndent = if (context.sql.VIEW_INDENT_QUERY) NORMAL_INDENT else NONE_INDENT
        }
        is SqlParenthesizedSubqueryBlock -> {
          blockElement.myWrap = if (context.sql.SUBQUERY_OPENING > 1) w else null
          // Example: SUBQUERY_OPENING 3 gives a zero-space relative indent, 4 a normal relative
          // indent, and any other value the plain normal indent.
          blockElement.myIndent =  when (context.sql.SUBQUERY_OPENING) {
            3 -> Indent.getSpaceIndent(0, true)
            4 -> Indent.getNormalIndent(true)
            else -> NORMAL_INDENT
          }
        }
        else -> {}
      }
    }

    // Option clauses are configured last, after the section, AS and query attributes are set.
    configureAttributesForPostfixOptions(this, nestedBlocks)
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    // In a collapsing shape every pair gets a plain space, and the TABLE_OPENING cases below are
    // skipped.
    if (shape.collapsing) {
      return context.makeSpace()
    }

    return if (block2 is SqlTableParenthesizedColumnsSection) {
      when (context.sql.TABLE_OPENING) {
        1 -> context.makeSpace(false, false)
        // Values 2 to 4 put the columns section on a new line; the else branch covers any value
        // outside 1 to 4.
        2, 3, 4 -> context.makeBreak()

        else -> context.makeSpace(false, true)
      }
    }
    else super.decideSpacing(block1, block2)
  }

  override fun userRequiresExpand() = !context.sql.TABLE_COLLAPSE

  override fun getNewLineIndent(blocks: AdjacentBlocks): String? {
    return if (blocks.block2 is SqlTableParenthesizedColumnsSection) {
      // The last argument is true only for TABLE_OPENING 4, matching the extra indent that
      // configureFormattingAttributes gives the section.
      context.currIndentOf(this, false, context.sql.TABLE_OPENING == 4)
    }
    else super.getNewLineIndent(blocks)
  }

  class TableHeaderSection : SqlRangeBlock()

  companion object {
    /**
     * Each entry pairs a starting child type with a continuation and a factory for the grouping
     * block; most option clauses become SqlPostfixClauseBlock, which
     * configureAttributesForPostfixOptions later handles.
     */
    val patterns = listOf(
      followedBy(
        matchType(SQL_CREATE),
        EndObjectKindContinuePattern(
          setOf(ObjectKind.TABLE, ObjectKind.VIRTUAL_TABLE),
          setOf(SQL_LEFT_PAREN, SQL_QUERY_EXPRESSION, SQL_PARENTHESIZED_QUERY_EXPRESSION), BlockRole.NOTHING, { TableHeaderSection() })
      ),
      followedBy(matchType(SQL_LEFT_PAREN), EndIncElementContinuePattern(setOf(SQL_RIGHT_PAREN), emptySet(), { SqlTableParenthesizedColumnsSection() })),
      SingletonPattern(matchType(SQL_ENGINE_CLAUSE), BlockRole.NOTHING, { SqlPostfixClauseBlock() }),
      SingletonPattern(matchType(SQL_GENERIC_SETTINGS_CLAUSE), BlockRole.NOTHING, { SqlPostfixClauseBlock() }),
      // DEFAULT CHARSET = x: the parser leaves DEFAULT before the option it belongs to
      followedBy(matchType(SQL_DEFAULT), EndIncElementContinuePattern(setOf(SQL_GENERIC_SETTINGS_CLAUSE), emptySet(), { SqlPostfixClauseBlock() })),
      followedBy(matchType(SQL_ON), ElementTypeSetContinuePattern(setOf(SQL_COMMIT, SQL_PRESERVE, SQL_DELETE, SQL_ROWS), { SqlPostfixClauseBlock() })),
      followedBy(matchType(SQL_TABLESPACE), ElementTypeSetContinuePattern(setOf(SQL_TABLESPACE_REFERENCE), { SqlPostfixClauseBlock() })),
      followedBy(
        matchType(SQL_WITH),
        EndIncElementContinuePattern(setOf(SQL_OIDS, SQL_RIGHT_PAREN), setOf(SQL_WITH, SQL_TABLESPACE), { SqlPostfixClauseBlock() })
      ),
      followedBy(matchType(SQL_WITHOUT), ElementTypeSetContinuePattern(setOf(SQL_OIDS), { SqlPostfixClauseBlock() })),
      followedBy(matchType(SQL_USING), ElementTypeSetContinuePattern(setOf(SQL_IDENTIFIER), { SqlPostfixClauseBlock() }))
    )
  }
}
