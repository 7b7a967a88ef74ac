package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.toInt
import kotlin.math.max

class SqlQueryBlock(
  node: ASTNode,
  context: SqlFormattingContext
) : SqlNodeBlock(node, context) {

  private var isAllowedToCollapse = false

  companion object {
    private lateinit var commonPatterns: List<FlowPattern>
  }

  private class SelectSeparatedPrefix : SqlRangeBlock() {
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing = context.makeSafeSpacing(false)
  }

  private abstract class QuerySection : SqlRangeBlock() {
    internal var prefixSize: Int = 0
    internal var prefixLength: Int = 0
    internal var firstWord: IElementType? = null
    internal var firstWordLength: Int = 0

    /**
     * Walks up through nested sections to the enclosing query and fails if the chain reaches any
     * other parent.
     */
    internal val thisQuery: SqlQueryBlock
      get() = when (val p = parent) {
        is SqlQueryBlock -> p
        is QuerySection -> p.thisQuery
        else -> error("The parent of QuerySection must be Query or QuerySection, but it is $p")
      }

    override fun adjustNestedNodes() {
      super.adjustNestedNodes()
      // With no nested nodes, firstWord stays null and firstWordLength stays 0.
      nestedNodes.firstOrNull()?.let { firstNode ->
        val elementType = firstNode.elementType
        this.firstWord = elementType
        firstWordLength = firstNode.textLength
      }
    }

    open fun whetherSectionToIndent(): Boolean = false

    abstract override fun userElementsLineSetting(): Int

    /**
     * Expansion is forced by the 101 line setting or wrap setting 1, but never while the enclosing
     * query is allowed to collapse.
     */
    override fun userRequiresExpand() = (userElementsLineSetting() == 101 || userWrapSetting() == 1) && !thisQuery.isAllowedToCollapse
  }



  private class InsertSection : QuerySection() {
    private companion object {
      val patterns: List<FlowPattern> = listOf<FlowPattern>(
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_TABLE_REFERENCE), BlockRole.ALIAS1, ::SqlRangeBlock),
        followedBy(matchType(SqlTokens.SQL_LEFT_PAREN), EndIncElementContinuePattern(setOf(SqlTokens.SQL_RIGHT_PAREN), emptySet(), ::SqlRangeBlock)),
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_HINT_CLAUSE), BlockRole.NOTHING, ::SqlRangeBlock)
      )
    }

    /**
     * -1 means no insert-specific setting, so the query-wide one applies.
     */
    override fun userElementsLineSetting(): Int = (context.sql.INSERT_TABLE_EL_LINE.takeIf { it != -1 } ?: context.sql.QUERY_EL_LINE)

    override fun flowPatterns(): List<FlowPattern> = patterns

    /**
     * Only a section that starts with INTO is indented.
     */
    override fun whetherSectionToIndent() = firstWord === SqlTokens.SQL_INTO

    override fun configureFormattingAttributes() {
      nestedBlocks.find(BlockRole.ALIAS1)?.let { b ->
        val w = when (userElementsLineSetting()) {
          1 -> Wrap.createWrap(WrapType.NONE, false)
          101 -> makeWrap(WrapType.ALWAYS, true)
          else -> null
        }
        b.myWrap = w
      }
    }
  }

  private class SelectSection : WordAndListSection() {
    private companion object {
      val patterns1phrases: List<TypePattern> = listOf(
        TypePattern(0, 1, matchType(SqlTokens.SQL_SELECT, SqlCompositeElementTypes.SQL_SELECT_OPTION, SqlCompositeElementTypes.SQL_TOP_CLAUSE), BlockRole.PREFIX, ::SelectSeparatedPrefix),
      )
      val patterns2phrases: List<TypePattern> = listOf(
        TypePattern(0, 1, matchType(SqlTokens.SQL_SELECT), BlockRole.PREFIX, ::SqlRangeBlock),
        TypePattern(1, 1, matchType(SqlCompositeElementTypes.SQL_SELECT_OPTION, SqlCompositeElementTypes.SQL_TOP_CLAUSE), BlockRole.ELEMENT, ::SelectSeparatedPrefix)
      )
      val commonPatterns: List<FlowPattern> = listOf<FlowPattern>(
        SingletonPattern(null, null, matchType(SqlTokens.SQL_LINE_COMMENT), BlockRole.LINE_COMMENT, ::SqlRangeBlock),
        SingletonExpandPattern(1, 2, matchType(SqlCompositeElementTypes.SQL_AS_EXPRESSION), BlockRole.ELEMENT, ::SelectElement),
        SingletonPattern(1, 2, matchElementClass<SqlExpression>(), BlockRole.ELEMENT, ::SelectElement),
        SingletonPattern(2, 2, matchExcept(matchEverything(true), matchType(SqlTokens.SQL_COMMA)), BlockRole.AMENDMENT, ::SqlRangeBlock),
        SingletonPattern(2, 1, matchType(SqlTokens.SQL_COMMA), BlockRole.DELIMITER, ::SqlRangeBlock),
        SingletonPattern(1, 1, matchType(SqlTokens.SQL_COMMA), BlockRole.DELIMITER, ::SqlRangeBlock),
      )
      /**
       * patterns1 keeps SELECT and its options in one prefix block, while patterns2 makes the
       * options a separate element.
       */
      val patterns1: List<FlowPattern> = patterns1phrases + commonPatterns
      val patterns2: List<FlowPattern> = patterns2phrases + commonPatterns
    }

    private var firstIsAsterisk = false

    // select options go into an element of their own when a line break has to follow them
    override fun flowPatterns(): List<FlowPattern> =
      if (userElementsLineSetting() == 101 || !context.sql.SELECT_NEW_LINE_AFTER_ALL_DISTINCT) patterns1
      else patterns2

    override fun produceNestedBlocks() {
      super.produceNestedBlocks();
      val b1e: SqlBlock? = nestedBlocks.filter(BlockRole.ELEMENT).first()
      if (b1e is SelectElement) {
        b1e.grow();
        firstIsAsterisk = b1e.isAsterisk
      }
    }

    /**
     * A leading asterisk stays on the SELECT line unless SELECT_ASTERISK_REGULAR is on.
     */
    override fun determineWrapFirstElement() = keepFirstAsteriskInline().not() && super.determineWrapFirstElement()
    private fun keepFirstAsteriskInline(): Boolean = firstIsAsterisk && context.sql.SELECT_ASTERISK_REGULAR.not()

    override fun tabifyContent() {
      if (context.sql.SELECT_ALIGN_AS && context.sql.SELECT_EL_WRAP != 3) {
        var hasAliases1 = false
        var hasAliases2 = false
        nestedBlocks.filter(BlockRole.ELEMENT).filter(SqlFlowBlock::class.java).forEach {
          hasAliases1 = hasAliases1 || it.nestedBlocks.filter(BlockRole.ALIAS1).isNotEmpty()
          hasAliases2 = hasAliases2 || it.nestedBlocks.filter(BlockRole.ALIAS2).isNotEmpty()
        }
        if (hasAliases1) {
          // ALIAS1 is aligned here only when query-wide element alignment is off; EQ is aligned
          // either way.
          if (!context.sql.QUERY_ALIGN_ELEMENTS) tabifyInner(BlockRole.ELEMENT, BlockRole.ALIAS1)
          tabifyInner(BlockRole.ELEMENT, BlockRole.EQ)
        }
        // BODY columns are aligned only when both alias kinds occur among the elements.
        if (hasAliases1 && hasAliases2) tabifyInner(BlockRole.ELEMENT, BlockRole.BODY)
        if (hasAliases2) {
          tabifyInner(BlockRole.ELEMENT, BlockRole.AS);
          tabifyInner(BlockRole.ELEMENT, BlockRole.ALIAS2)
        }
        for (b in nestedBlocks) { // drop the block's alignment when its first nested block is aligned itself
          if (b.myAlign != null && !b.isLeaf) {
            val inn = b.firstNestedSqlBlock ?: continue
            if (inn.myAlign != null) b.myAlign = null
          }
        }
      }
    }

    override fun userRequiresExpand(): Boolean {
      // A short query that may collapse is never expanded; otherwise expansion needs wrap setting
      // 1 and more elements than are kept on one line.
      return if (thisQuery.isAllowedToCollapse && minLength < context.lengthThresholdMin) {
        false
      } else (context.sql.SELECT_EL_WRAP == 1 &&
              countOfElements > context.sql.SELECT_KEEP_N_ITEMS_IN_LINE)
    }

    /**
     * The asterisk counts only under the 101 line setting. With SELECT_KEEP_N_ITEMS_IN_LINE = 0
     * this gives 1 for a leading asterisk and 0 otherwise; other line settings keep at least 1.
     */
    override fun userNumberOfElementsToKeepCollapsed() = max(context.sql.SELECT_KEEP_N_ITEMS_IN_LINE,  if (userElementsLineSetting() == 101) firstIsAsterisk.toInt() else 1)

    override fun userElementsLineSetting() = context.sql.SELECT_EL_LINE.takeIf { it != -1 } ?: context.sql.QUERY_EL_LINE

    override fun userWrapSetting() = context.sql.SELECT_EL_WRAP
    override fun userCommaSetting(): Int = context.sql.SELECT_EL_COMMA

    /**
     * Breaks after the select prefix only when a line break after the options is requested and the
     * section has already gone multi-row.
     */
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? = if (block1 is SelectSeparatedPrefix) {
      if (context.sql.SELECT_NEW_LINE_AFTER_ALL_DISTINCT && shape == BlockShape.DECIDED_TO_MULTI_ROWS) context.makeBreak()
      else context.makeSpace()
    } else super.decideSpacing(block1, block2)
    internal fun canBeSelectSectionOnly(): Boolean = true
  }
}
