package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlTokens

class SqlQueryBlock(context: SqlFormattingContext) : SqlNodeBlock(context) {
  companion object

  private class UpdateSection : QuerySection() {
    override fun userElementsLineSetting() = 1
  }

  private class DeleteSection : QuerySection() {
    override fun userElementsLineSetting() = 1
  }

  private class OnSection : QuerySection() {
    override fun userElementsLineSetting() = 1

    override fun flowPatterns() = patterns

    private companion object {
      /**
       * ON DUPLICATE KEY / ON CONFLICT / ON CONSTRAINT and DO UPDATE are kept as single ranges;
       * the UPDATE and SET sections run until the next ON.
       */
      val patterns = listOf(
        followedBy(
          matchType(SqlTokens.SQL_ON),
          ElementTypeSetContinuePattern(setOf(SqlTokens.SQL_DUPLICATE, SqlTokens.SQL_KEY, SqlTokens.SQL_CONFLICT, SqlTokens.SQL_CONSTRAINT)) { SqlRangeBlock() }),
        followedBy(
          matchType(SqlTokens.SQL_DO),
          ElementTypeSetContinuePattern(setOf(SqlTokens.SQL_UPDATE)) { SqlRangeBlock() }),
        followedBy(
          matchType(SqlTokens.SQL_UPDATE),
          EndExcElementContinuePattern(setOf(), setOf(SqlTokens.SQL_ON), BlockRole.NOTHING) { UpdateSection() }),
        followedBy(
          matchType(SqlTokens.SQL_SET),
          EndExcElementContinuePattern(setOf(), setOf(SqlTokens.SQL_ON), BlockRole.NOTHING) { SetSection() }),
        SingletonPattern(
          matchType(SqlCompositeElementTypes.SQL_SET_CLAUSE),
          BlockRole.NOTHING) { SqlNodeBlock() }
      )
    }
  }

  private class SetSection : WordAndListSection() {
    override fun userElementsLineSetting() =
      if (context.sql.SET_EL_LINE == -1)
        context.sql.QUERY_EL_LINE
      else
        context.sql.SET_EL_LINE

    override fun userWrapSetting() = context.sql.SET_EL_WRAP

    override fun userCommaSetting() = context.sql.SET_EL_COMMA

    override fun flowPatterns() = patterns

    override fun tabifyContent() {
      if (context.sql.SET_ALIGN_EQUAL_SIGN) {
        // Puts the = signs of the assignments in one column.
        tabifyInner(BlockRole.ELEMENT, BlockRole.EQ)
      }
    }

    private companion object {
      /**
       * Lets a SET after ON DUPLICATE KEY UPDATE take these words as its prefix row.
       */
      private val additionalPrefixWords = setOf(SqlTokens.SQL_ON, SqlTokens.SQL_DUPLICATE, SqlTokens.SQL_KEY, SqlTokens.SQL_UPDATE)

      private val patterns = commonPatterns + listOf(
        RowPattern(0, 1, listOf(matchAnyKeyword(), matchType(additionalPrefixWords)), BlockRole.PREFIX) { SqlRangeBlock() },
        SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_SET_ASSIGNMENT), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  private class WithSection : WordAndListSection() {
    override fun userElementsLineSetting() =
      if (context.sql.WITH_EL_LINE == -1)
        context.sql.QUERY_EL_LINE
      else
        context.sql.WITH_EL_LINE

    override fun userWrapSetting() = context.sql.WITH_EL_WRAP

    override fun userCommaSetting() = context.sql.WITH_EL_COMMA

    override fun flowPatterns() = patterns

    override fun tabifyContent() {
      if (context.sql.WITH_ALIGN_AS) {
        tabifyInner(BlockRole.ELEMENT, BlockRole.AS)
      }
    }

    private companion object {
      private val patterns = commonPatterns + listOf(
        SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_NAMED_QUERY_DEFINITION), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  private class FromSection : WordAndListSection() {
    private companion object {
      private val elementTypes = setOf(
        SqlCompositeElementTypes.SQL_TABLE_REFERENCE, SqlCompositeElementTypes.SQL_AS_EXPRESSION,
        SqlCompositeElementTypes.SQL_PARENTHESIZED_QUERY_EXPRESSION,
        SqlCompositeElementTypes.SQL_JOIN_EXPRESSION, SqlCompositeElementTypes.SQL_PARENTHESIZED_JOIN_EXPRESSION
      )
      private val patterns = commonPatterns + listOf(
        SingletonPattern(1, null, matchType(elementTypes), BlockRole.ELEMENT) { PrimaryTableElement() })
    }

    override fun userElementsLineSetting() =
      if (context.sql.FROM_EL_LINE == -1)
        context.sql.QUERY_EL_LINE
      else
        context.sql.FROM_EL_LINE

    override fun userWrapSetting() = context.sql.FROM_EL_WRAP

    override fun userCommaSetting() = context.sql.FROM_EL_COMMA

    override fun flowPatterns() = patterns

    override fun whetherSectionToIndent() = true

    var hasJoins = false

    override fun tuneNestedNodesAfterAnalysis() {
      super.tuneNestedNodesAfterAnalysis()

      // Sets hasJoins if any primary table element has at least one join; it is only ever switched
      // on here, never back off.
      nestedBlocks.jbi
        .filter(PrimaryTableElement::class.java)
        .forEach { it -> hasJoins = hasJoins || it.countOfJoins > 0 }

      // A FROM list with several tables plus joins always goes to multiple rows, whatever the
      // width.
      if (countOfElements > 1 && hasJoins) {
        shape = BlockShape.DECIDED_TO_MULTI_ROWS
      }
    }

    override fun toAlignElements(): Boolean {
      // With FROM_ONLY_JOIN_INDENT enabled (> -1), a single table with no commas is not aligned.
      if (context.sql.FROM_ONLY_JOIN_INDENT > -1 && countOfElements + countOfDelimiters <= 1) {
        return false
      }

      return super.toAlignElements()
    }

    override fun configureFormattingAttributes() {
      super.configureFormattingAttributes()

      if (context.sql.FROM_ALIGN_ALIASES) {
        // One alignment is shared by every AS and one by every second alias, across all tables and
        // joins, so each lines up in its own column.
        val left1 = makeLeftAlignmentBS()
        val left2 = makeLeftAlignmentBS()

        nestedBlocks.filter(BlockRole.ELEMENT).jbi
          .filter(PrimaryTableElement::class.java)
          .flatten { it -> it.nestedBlocks.filter(BlockRole.ELEMENT) }
          .filter(SecondaryTableElement::class.java)
          .flatten { it.nestedBlocks }
          .forEach {
            if (it.role == BlockRole.AS) {
              it.myAlign = left1
            }
            if (it.role == BlockRole.ALIAS2) {
              it.myAlign = left2
            }
          }
      }
    }

    /**
     * Expand only with at least two elements, and only if there are joins or wrapping is set to 1.
     */
    override fun userRequiresExpand() = countOfElements >= 2 && (hasJoins || userWrapSetting() == 1)
  }

  private class ValuesSection : WordAndListSection() {
    override fun tailFormed(): Boolean {
      // A VALUES list ending in a comma, a keyword or an error is not complete yet.
      val last = lastNestedSqlBlock ?: return false
      return when (last.role) {
        BlockRole.DELIMITER, BlockRole.PREFIX, BlockRole.ERROR -> false
        else -> true
      }
    }

    /**
     * Short lists (up to the collapse limit) get wrap mode 2, longer ones mode 1.
     */
    override fun userWrapSetting() = if (countOfElements <= userNumberOfElementsToKeepCollapsed()) 2 else 1

    override fun userCommaSetting() =
      if (context.sql.INSERT_CLOSING >= 3 &&
          context.sql.INSERT_OPENING == 1)
        4
      else
        context.sql.INSERT_EL_COMMA

    override fun userNumberOfElementsToKeepCollapsed() =
      if (context.sql.INSERT_COLLAPSE_MULTI_ROW_VALUES) {
        // for id (or id, or id,\nid)
        (context.lengthThresholdMax - "values ".length) / 4
      } else {
        1
      }

    override fun userElementsLineSetting() =
      if (context.sql.INSERT_VALUES_EL_LINE == -1)
        context.sql.QUERY_EL_LINE
      else
        context.sql.INSERT_VALUES_EL_LINE

    override fun flowPatterns() = patterns

    override fun whetherSectionToIndent() = true

    /**
     * Empty: VALUES rows get no inner tabification here.
     */
    override fun tabifyContent() {
    }

    private companion object {
      private val patterns =
        commonPatterns + listOf(SingletonExpandPattern(1, null, matchType(SqlCompositeElementTypes.SQL_PARENTHESIZED_EXPRESSION), BlockRole.ELEMENT) { SqlCortegeLikeParenthesizedListBlock() })
    }
  }

  class SqlCortegeLikeParenthesizedListBlock : SqlParenthesizedListBlock() {
    /**
     * Every child the parent leaves without a role, or with NOTHING, counts as a list element.
     */
    override fun determineRole(node: ASTNode) = super.determineRole(node)?.takeIf { it != BlockRole.NOTHING } ?: BlockRole.ELEMENT
    override fun userOpeningSetting() = context.sql.INSERT_OPENING
    override fun userContentSetting() = context.sql.INSERT_CONTENT
    override fun userClosingSetting() = context.sql.INSERT_CLOSING
    override fun userWrapSetting() = context.sql.INSERT_EL_WRAP

    override fun userDelimiterSetting() =
      if (context.sql.INSERT_EL_COMMA == -1)
        context.sql.QUERY_EL_COMMA
      else
        context.sql.INSERT_EL_COMMA

    override fun userSpaceWithinParentheses() = context.sql.INSERT_SPACE_WITHIN_PARENTHESES
  }

}
