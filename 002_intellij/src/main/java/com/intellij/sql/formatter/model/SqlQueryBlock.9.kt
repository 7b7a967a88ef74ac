package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiErrorElement
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_JOIN_CONDITION_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_PARENTHESIZED_JOIN_EXPRESSION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_USING_CLAUSE
import com.intellij.sql.psi.SqlTokens.SQL_AS
import com.intellij.sql.psi.SqlTokens.SQL_LEFT_PAREN
import com.intellij.sql.psi.SqlTokens.SQL_ON
import com.intellij.sql.psi.SqlTokens.SQL_PERIOD
import com.intellij.sql.psi.SqlTokens.SQL_RIGHT_PAREN
import com.intellij.sql.psi.SqlTokens.SQL_USING
import com.intellij.sql.psi.SqlTokens.WS_OR_COMMENTS

class SqlQueryBlock : SqlNodeBlock() {

  private interface SectionElement {
    val isEgyptian: Boolean get() = false
  }

  private class SecondaryTableElement : SqlRangeBlock() {
    var body: SqlBlock? = null
    var hasCondition: Boolean = false

    override fun adjustNestedNodes() {
      // Nested join expressions are flattened, so their tables and conditions become direct
      // children of this element.
      flattenNestedNodes { it.elementType == SqlCompositeElementTypes.SQL_JOIN_EXPRESSION }
    }

    protected override fun flowPatterns(): List<FlowPattern> = patterns

    override fun determineRole(node: ASTNode): BlockRole {
      val type = node.elementType

      if (type == SQL_AS) return BlockRole.AS
      if (type == SqlCompositeElementTypes.SQL_IDENTIFIER) return BlockRole.ALIAS2
      if (type == SqlCompositeElementTypes.SQL_JOIN_CONDITION_CLAUSE || type == SqlCompositeElementTypes.SQL_USING_CLAUSE) return BlockRole.AMENDMENT
      // Checked before super.determineRole, so a period stays NOTHING and is never promoted to
      // BODY below.
      if (type == SQL_PERIOD) return BlockRole.NOTHING

      var role = super.determineRole(node)
      // Unclassified children become BODY. considerBlock overwrites body on each one, so the last
      // such block wins.
      if (role == BlockRole.NOTHING || role == BlockRole.ELEMENT) {
        role = BlockRole.BODY
      }
      return role
    }

    override fun considerBlock(block: SqlBlock) {
      super.considerBlock(block)

      when (block.role) {
        BlockRole.BODY -> body = block
        BlockRole.AMENDMENT -> hasCondition = true
        else -> Unit
      }
    }

    override fun configureFormattingAttributes() {
      val s = context.sql
      for (block in filter(nestedBlocks, BlockRole.AMENDMENT)) {
        block.myWrap = makeWrap(if (s.FROM_WRAP_ON) WrapType.ALWAYS else WrapType.NORMAL)
        block.myIndent = when (s.FROM_PLACE_ON) {
          // Values 10, 11 and 12 share one indent rule. Only FROM_ONLY_JOIN_INDENT == 1 indents
          // the condition.
          10 -> if (s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT else NONE_INDENT
          11 -> if (s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT else NONE_INDENT
          12 -> if (s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT else NONE_INDENT
          20 -> Indent.getSpaceIndent(0, true)
          21 -> Indent.getNormalIndent(true)
          else -> myIndent
        }

        block.myAlign = when (s.FROM_PLACE_ON) {
          // Alignment is shared with the enclosing primary table's joinAlign only for value 10 and
          // only under a PrimaryTableElement. Otherwise it is null.
          10 -> (this.parent as? PrimaryTableElement)?.joinAlign
          else -> null
        }
      }
    }

    /**
     * A table without an ON or USING clause never forces expansion, even with FROM_WRAP_ON set.
     */
    public override fun userRequiresExpand(): Boolean = hasCondition && context.sql.FROM_WRAP_ON

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      val t1 = block1.role
      val t2 = block2.role

      // Line breaks are dropped here, so an alias always stays on the line of its table or AS.
      if ((t1 == BlockRole.BODY || t1 == BlockRole.AS) && (t2 == BlockRole.ALIAS2)) {
        return context.makeSpace(keepLineBreaks = false)
      }

      return super.decideSpacing(block1, block2)
    }

    internal val isEgyptian: Boolean get() = body is SqlParenthesizedSubqueryBlock && context.sql.SUBQUERY_CONTENT == 2

    private companion object {
      val patterns: List<FlowPattern> = listOf(
        followedBy(
          matchType(SQL_LEFT_PAREN),
          EndIncElementContinuePattern(
            setOf(SQL_RIGHT_PAREN), setOf(), { SqlParenthesizedSubqueryBlock() }
          )
        ),

        StartStopPattern(
          null, null,
          matchTypeName("BQ_DELIMITED_TOKEN_START"), matchTypeName("BQ_DELIMITED_TOKEN_END"),
          BlockRole.NOTHING, { SqlRangeBlock() }
        ),

        SingletonPattern(null, null,
                         matchType(SQL_JOIN_CONDITION_CLAUSE, SQL_USING_CLAUSE),
                         BlockRole.AMENDMENT, { JoinCondition() }),

        SingletonExpandPattern(null, null,
                               matchTypeWhen(SQL_PARENTHESIZED_JOIN_EXPRESSION, "empty", ::emptyPar),
                               BlockRole.NOTHING, { SqlRangeBlock() }),

        SingletonExpandPattern(null, null,
                               matchTypeWhen(SQL_PARENTHESIZED_JOIN_EXPRESSION, "not empty", ::notEmptyPar),
                               BlockRole.NOTHING, { ParenthesizedJoinTableExpression() })
      )

      // Holds only parentheses, whitespace, comments and error elements
      private fun emptyPar(node: ASTNode): Boolean {
        var c = node.getFirstChildNode()
        while (c != null) {
          val t = c.getElementType()
          // Error elements count as empty, so a parenthesized join holding only broken input gets
          // a plain range block. A node with no children is also empty.
          if (!(t === SQL_LEFT_PAREN || t === SQL_RIGHT_PAREN || WS_OR_COMMENTS.contains(t) || c is PsiErrorElement)) {
            return false
          }
          c = c.getTreeNext()
        }
        return true
      }

      /**
       * Exact negation of emptyPar, so exactly one of the two parenthesized-join patterns matches
       * any given node.
       */
      private fun notEmptyPar(node: ASTNode): Boolean = !emptyPar(node)
    }
  }

  internal class ParenthesizedJoinTableExpression : SqlRangeBlock() {
    private var openingBlock: SqlSymbol? = null
    private var closingBlock: SqlSymbol? = null

    protected override fun flowPatterns(): List<FlowPattern> = patterns

    override fun considerBlock(block: SqlBlock) {
      when (block.role) {
        // Only the first matching symbol is kept, so decideSpacing pads just the outer
        // parentheses.
        BlockRole.PREFIX -> if (openingBlock == null && block is SqlSymbol) openingBlock = block
        BlockRole.SUFFIX -> if (closingBlock == null && block is SqlSymbol) closingBlock = block
        else -> Unit
      }
    }

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      if (block1 == openingBlock || block2 == closingBlock) {
        return context.makeSpace(context.sql.SUBQUERY_PAR_SPACE_INSIDE)
      }

      return super.decideSpacing(block1, block2)
    }

    private companion object {
      val patterns: List<FlowPattern> = listOf(
        SingletonPattern(
          0, 1,
          matchType(SQL_LEFT_PAREN),
          BlockRole.PREFIX, { SqlSymbol() }
        ),
        SingletonExpandPattern(
          1, null,
          matchType(SqlCompositeElementTypes.SQL_PARENTHESIZED_JOIN_EXPRESSION),
          BlockRole.ELEMENT, { ParenthesizedJoinTableExpression() }
        ),

        SingletonExpandPattern(
          1, null,
          matchType(SqlCompositeElementTypes.SQL_JOIN_EXPRESSION),
          BlockRole.ELEMENT, { SecondaryTableElement() }
        ),

        SingletonExpandPattern(
          1, null,
          matchType(SqlCompositeElementTypes.SQL_TABLE_REFERENCE),
          BlockRole.ELEMENT, { SecondaryTableElement() }
        ),

        SingletonExpandPattern(
          1, null,
          matchType(SqlCompositeElementTypes.SQL_JOIN_CONDITION_CLAUSE),
          BlockRole.AMENDMENT, { JoinCondition() }
        ),

        SingletonPattern(
          1, 9,
          matchType(SQL_RIGHT_PAREN),
          BlockRole.SUFFIX, { SqlSymbol() }
        )
      )
    }
  }

  private class JoinPhrase : SqlPhraseBlock()

  internal class JoinCondition : SqlNodeBlock() {
    var keyBlock: SqlBlock? = null

    override fun determineRole(node: ASTNode): BlockRole {
      val t = node.elementType
      if (t === SQL_ON || t === SQL_USING) return BlockRole.PREFIX

      return BlockRole.NOTHING
    }

    override fun considerBlock(block: SqlBlock) {
      // Only the first ON or USING keyword is recorded.
      if (block.role == BlockRole.PREFIX && keyBlock == null) {
        keyBlock = block
      }
    }

    override fun configureFormattingAttributes() {
      val keyBlock = keyBlock
      if (keyBlock != null) {
        // Wrap and alignment are cleared, so the keyword's position depends only on the indent
        // chosen from FROM_PLACE_ON.
        keyBlock.myWrap = null
        keyBlock.myIndent = when (context.sql.FROM_PLACE_ON) {
          10 -> NONE_INDENT
          11 -> NORMAL_INDENT
          12 -> CONTINUATION_INDENT
          else -> NONE_INDENT
        }
        keyBlock.myAlign = null
      }
    }
  }

  private class PredicateElement : SqlRangeBlock(), SectionElement {
    override val isEgyptian: Boolean get() {
      // Only SUBQUERY_CONTENT value 2 enables this. Any other setting returns false before any
      // block is inspected.
      if (context.sql.SUBQUERY_CONTENT != 2) return false

      val b1 = nestedBlocks.firstOrNull()
      val b2 = nestedBlocks.lastOrNull()
      if (blockIsEgyptian(b1)) return true

      // Skipped when there is only one nested block, since that block was already checked as b1.
      return (b1 !== b2) && blockIsEgyptian(b2)
    }

    private fun blockIsEgyptian(b: SqlBlock?): Boolean {
      if (b == null) return false
      // Recurses through binary expressions at both ends. For "a IN (SELECT ...)" the last nested
      // block is the subquery, so the predicate counts.
      return b is SqlParenthesizedSubqueryBlock ||
             (b is SqlBinaryExpressionBlock && (blockIsEgyptian(b.getFirstNestedSqlBlock()) || blockIsEgyptian(b.getLastNestedSqlBlock())))
    }
  }

  companion object
}
