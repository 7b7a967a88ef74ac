package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.sql.children
import com.intellij.sql.firstLeaf
import com.intellij.sql.formatter.settings.SqlCodeStyleConst
import com.intellij.sql.hasChildNode
import com.intellij.sql.lastElement
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_INSERT_DML_INSTRUCTION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_JOIN_EXPRESSION
import com.intellij.sql.psi.SqlTokenType
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTokens.SQL_AS
import com.intellij.sql.psi.SqlTokens.SQL_COMMA
import com.intellij.sql.psi.SqlTokens.SQL_INSERT
import com.intellij.sql.psi.SqlTokens.SQL_INTO
import com.intellij.sql.psi.SqlTokens.SQL_ON
import com.intellij.sql.psi.SqlTokens.SQL_REPLACE
import com.intellij.sql.psi.SqlTokens.SQL_UNION
import com.intellij.util.containers.JBIterable

internal class SqlQueryBlock : SqlNodeBlock() {
  private var isSubQuery = false
  private var isInsert = false
  private var isUnion = false
  private var isAllowedToCollapse = false

  var commonFirstWordRightAlign: Alignment? = null

  override fun whetherToFlatten(node: ASTNode): Boolean {
    val elementType = node.elementType

    // Join expressions are flattened only when they are comma joins.
    if (nodesToFlatten.contains(elementType)) return true

    return if (elementType == SQL_JOIN_EXPRESSION) {
      node.hasChildNode(SQL_COMMA)
    }
    else false
  }

  /**
   * Both flags must be set before choosing patterns: the insert flag picks the pattern set, and
   * the subquery flag also feeds the collapse and wrap settings.
   */
  override fun flowPatterns(): List<FlowPattern> {
    handleWhetherIsSubquery()
    handleWhetherIsInsert()

    return when (isInsert) {
      true -> {
        val insertIntoNL = context.sql.INSERT_INTO_NL
        // 1 always separates INSERT and INTO, 2 always keeps them together, and any other value
        // follows the original text.
        val insertIntoSeparated = when (insertIntoNL) {
          1 -> true
          2 -> false
          else -> detectWhetherIntoSeparated()
        }

        if (insertIntoSeparated) insertIntoSeparatedPatterns else insertIntoTogetherPatterns
      }
      else -> if (context.dialect.dbms.isPostgres) postgresQueryPatterns else commonPatterns
    }
  }

  private fun handleWhetherIsSubquery() {
    isSubQuery = checkIsSubquery()
    // With 0, collapsing is allowed only when the user added no line breaks. With 2, only
    // subqueries may collapse.
    isAllowedToCollapse = when (context.sql.QUERY_IN_ONE_STRING) {
      0 -> !hasUserBreaks
      1 -> false
      2 -> isSubQuery
      3 -> true
      else -> false
    }
  }

  private fun handleWhetherIsInsert() {
    isInsert = when (blockNode.firstLeaf().elementType) {
      SQL_INSERT, SQL_REPLACE -> true
      else -> false
    }
  }

  private fun detectWhetherIntoSeparated(): Boolean {
    val children = blockNode.children()
    val insert = children.firstOrNull { it -> it.elementType == SQL_INSERT }
    val into = children.firstOrNull { it -> it.elementType == SQL_INSERT_DML_INSTRUCTION || it.elementType == SQL_INTO }

    // Separated only if a line break lies between the end of INSERT and the start of INTO. If
    // either is missing, they count as together.
    return if (insert != null && into != null) context.textContains(insert.textRange.endOffset, into.startOffset, '\n')
    else false
  }

  /**
   * Any enclosing query, or any code-flow block other than a batch, makes this a subquery. A query
   * directly inside a batch is not one.
   */
  private fun checkIsSubquery(): Boolean {
    var b = parent
    while (b != null) {
      if (b is SqlQueryBlock) return true
      if (b is SqlCodeFlowBlock && b !is SqlBatchBlock) return true
      b = b.parent
    }
    return false
  }

  /**
   * Setting 2 gives 2 for subqueries and 1 for top-level queries.
   */
  override fun userWrapSetting(): Int {
    val collapseS = context.sql.QUERY_IN_ONE_STRING
    return when (collapseS) {
      1 -> 1
      2 -> if (isSubQuery) 2 else 1
      3 -> 2
      else -> 0
    }
  }

  override fun tuneNestedNodesAfterAnalysis() {
    super.tuneNestedNodesAfterAnalysis()

    // Nested sections are adjusted only when this query's shape is DECIDE_LATER or beyond;
    // otherwise they keep their own decisions.
    if (shape >= BlockShape.DECIDE_LATER) {
      for (b in nestedBlocks) {
        if (b is UnionSection) isUnion = true

        if (b is WordAndListSection) {
          // A list section is widened to this query's shape only when its wrap setting is 1 and it
          // either has more elements than may stay collapsed or its line setting is 101. Its shape
          // is only ever raised here, never lowered.
          val toExpand = b.userWrapSetting() == 1 &&
                         (b.countOfElements > b.userNumberOfElementsToKeepCollapsed() ||
                          b.userElementsLineSetting() == 101)

          if (toExpand && b.shape < shape) {
            b.shape = shape
          }
        }
      }
    }
  }

  override fun configureFormattingAttributes() {
    // The first nested block gets no wrap, so the query's opening section never starts on a
    // wrapped line. Every later section wraps always on a multi-row query, otherwise only when too
    // long.
    val w = makeWrap(if (shape != BlockShape.DECIDED_TO_MULTI_ROWS) WrapType.CHOP_DOWN_IF_LONG else WrapType.ALWAYS)

    for (b in nestedBlocksIter().skip(1)) {
      b.myWrap = w
    }

    when (context.sql.QUERY_SECTION_1ST_WORD_ALIGN) {
      2 -> {
        val indent = Indent.getNormalIndent(true)

        for (b in nestedBlocks) {
          if (b is QuerySection && b.whetherSectionToIndent()) b.myIndent = indent
        }
      }
      8 -> {
        // shift shorter first words so that all first words end at the same column
        var thePrefixLength = 6
        val sections = JBIterable.from(nestedBlocks).filter(QuerySection::class.java)
        for (section in sections) {
          if (section.firstWordLength > thePrefixLength) thePrefixLength = section.firstWordLength
        }
        for (section in sections) {
          if (section.firstWordLength < thePrefixLength) {
            section.myIndent = Indent.getSpaceIndent(thePrefixLength - section.firstWordLength)
          }
        }
      }
    }

    when (context.sql.QUERY_SECTION_1ST_WORD_ALIGN) {
      1 -> {
        val a = SqlFormattingModelFun.makeLeftAlignment()
        for (b in nestedBlocks) {
          b.myAlign = a
        }
      }
      2 -> {
        // Indented and non-indented sections align in two separate columns, so the indent is not
        // cancelled by aligning with unindented sections.
        val aligns = SqlFormattingModelFun.makeLeftAlignment()
        val alignsToIndent = SqlFormattingModelFun.makeLeftAlignment()
        for (b in nestedBlocks) {
          b.myAlign = if (b is QuerySection && b.whetherSectionToIndent()) alignsToIndent else aligns
        }
      }
      8 -> {
        // Every first leaf shares one right alignment, so first words end at the same column,
        // matching the indents computed above.
        commonFirstWordRightAlign = SqlFormattingModelFun.makeRightAlignment()
        for (b in nestedBlocks) {
          b.firstLeafBlock?.myAlign = commonFirstWordRightAlign
        }
      }
    }
  }

  override fun defaultChildIndent(block: SqlBlock) = NONE_INDENT

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    return when {
      // Adjacent insert sections: 1 forces a line break, 2 joins them with a space and drops
      // breaks, anything else keeps existing breaks.
      block1 is InsertSection && block2 is InsertSection -> when (context.sql.INSERT_INTO_NL) {
        1 -> context.makeBreak()
        2 -> context.makeSpace(keepLineBreaks = false)
        else -> context.makeSpace(keepLineBreaks = true)
      }
      else -> super.decideSpacing(block1, block2)
    }
  }

  /**
   * An empty query has no formed tail, and neither does one ending in a union section.
   */
  override fun tailFormed(): Boolean {
    val last = lastNestedSqlBlock ?: return false
    return if (last is SqlQueryBlock.SelectSection) {
      last.canBeSelectSectionOnly()
    }
    else last !is SqlQueryBlock.UnionSection
  }

  /**
   * When a query section's tail isn't formed yet, the indent comes from that section's last nested
   * block.
   */
  override fun getNewLineIndent(blocks: AdjacentBlocks): String? {
    val block1 = blocks.block1
    block1?.grow()

    return when (block1) {
      is QuerySection -> if (block1.tailFormed()) context.currIndentOf(block1, true) else block1.getNewLineIndent(AdjacentBlocks(block1.lastNestedSqlBlock, null))
      else -> context.currIndentOf(this)
    }
  }

  override val debugName: String
    get() = super.debugName + if (isSubQuery) "(sub)" else ""

  private class UnionSection : QuerySection() {
    /**
     * Blocks inside a union section are always separated by a space.
     */
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing {
      return context.makeSpace()
    }

    override fun userElementsLineSetting() = 0
  }

  private abstract class WordAndListSection : QuerySection() {
    var prefix: SqlBlock? = null
    var countOfElements = 0
    var countOfDelimiters = 0
    var countOfLineComments = 0

    protected open val delimiterType: SqlTokenType
      get() = SqlTokens.SQL_COMMA

    protected open val delimiterLength: Int
      get() = 1

    abstract override fun flowPatterns(): List<FlowPattern>?

    override fun flowToProduceCommentsFlowBlocks() = false

    override fun considerBlock(block: SqlBlock) {
      super.considerBlock(block)
      when (block.role) {
        BlockRole.PREFIX -> prefix = block
        BlockRole.ELEMENT -> countOfElements++
        BlockRole.DELIMITER -> countOfDelimiters++
        BlockRole.LINE_COMMENT -> countOfLineComments++
        else -> {}
      }
    }

    @SqlCodeStyleConst.CommaPlusMagicValues
    protected open fun userCommaSetting(): Int = 0

    @SqlCodeStyleConst.CommaPlusMagicValues
    protected var commaPlace = 0

    protected open val comma1st: Boolean
      get() = commaPlace == 1

    protected open val commaLast: Boolean
      get() = commaPlace == 2

    override fun analyseOriginalCodeStyle() {
      super.analyseOriginalCodeStyle()

      val p = prefix
      if (p != null) {
        p.analyze()
        prefixLength = p.minLength
        if (p is SqlSingleNodeBlock) {
          prefixSize = 1
          firstWord = SqlFormattingModelFun.primaryElementType(p)
          firstWordLength = prefixLength
        }
        else {
          val pBlocks = p.nestedBlocks
          prefixSize = pBlocks.size
          val firstWordBlock = pBlocks.firstOrNull()
          firstWord = if (firstWordBlock != null) SqlFormattingModelFun.primaryElementType(firstWordBlock) else null
          // A prefix with no nested blocks gives no first word and a length of 0.
          firstWordLength = firstWordBlock?.range?.length ?: 0
        }
      }

      if (countOfDelimiters > 0) {
        // section setting, then the common setting, then the original code; trailing commas by default
        commaPlace = userCommaSetting()
        // -1 means the section defers to the common QUERY_EL_COMMA setting. A result of 0 falls
        // through to detection from the original code.
        if (commaPlace == -1) {
          commaPlace = context.sql.QUERY_EL_COMMA
        }
        if (commaPlace == 0) {
          commaPlace = autodetectDelimiter(context, nestedBlocks)
        }
        if (commaPlace == -1 || commaPlace == 0) {
          commaPlace = 2
        }
      }
      else {
        // With no delimiters, both comma1st and commaLast are false.
        commaPlace = 0
      }

      val wrapSetting = userWrapSetting()
      // Forces a list of two or more elements onto multiple rows when the user already broke lines
      // in it, line breaks are kept, and the wrap setting is 0, 1 or 3. A shape already past
      // DECIDE_LATER is left alone.
      if (shape <= BlockShape.DECIDE_LATER && countOfElements >= 2
          && (wrapSetting == 0 || wrapSetting == 3 || wrapSetting == 1) && context.klb
          && hasUserBreaks) {
        shape = BlockShape.DECIDED_TO_MULTI_ROWS
      }
    }

    protected companion object {
      val commonPatterns: List<FlowPattern> = listOf(
        SingletonPattern(null, null, matchType(SqlTokens.SQL_LINE_COMMENT), BlockRole.LINE_COMMENT) { SqlSingleNodeBlock() },
        RowPattern(0, 1, listOf(matchAnyKeyword(), matchType(SqlTokens.SQL_BY, SqlTokens.SQL_WITH)), BlockRole.PREFIX) { SqlRangeBlock() },
        SingletonPattern(0, 1, matchAnyKeyword(), BlockRole.PREFIX) { SqlSingleNodeBlock() },
        SingletonPattern(1, null, matchType(SqlTokens.SQL_COMMA), BlockRole.DELIMITER) { SqlSingleNodeBlock() }
      )
    }
  }

  companion object {

    private val nodesToFlatten = setOf(
      SqlCompositeElementTypes.SQL_ORDER_BY_CLAUSE,
      SqlCompositeElementTypes.SQL_GROUP_BY_CLAUSE,
      SqlCompositeElementTypes.SQL_SET_CLAUSE
    )

    private val commonPatterns = listOf(
      *componentPatterns.toTypedArray(),
      rowPattern()
        .types(SQL_UNION)
        .role(BlockRole.SINGLE)
        .action { unionBlock ->
          unionBlock.removeSuggestedWrap()
          // The union keyword is forced onto a new line, with no alignment or spacing, before
          // being wrapped into its own UnionSection.
          unionBlock.configuration =
            Configuration(indent = INDENT_LEAVE_EXISTING, alignment = NONE_ALIGN, wrap = WRAP_FORCE_NEW, spacing = NO_SPACING)

          val union = makeSubquery(SqlCompositeElementTypes.SQL_QUERY, unionBlock, UnionSection::class.java)
          union.role = BlockRole.SINGLE
        }
        .build(::makeBlock)
    )

    private val insertIntoTogetherPatterns = listOf(
      rowPattern(0, 1)
        .types(SQL_INSERT, SQL_REPLACE)
        .role(BlockRole.SINGLE)
        .action { insertBlock ->
          val section = composeNextSection(insertBlock, SqlCompositeElementTypes.SQL_INSERT_DML_CLAUSE, InsertSection::class.java)
          section.role = BlockRole.SINGLE
        }
        .build(::makeBlock)
    )

    private val insertIntoSeparatedPatterns = listOf(
      rowPattern(0, 2)
        .types(SQL_INSERT, SQL_INSERT_DML_INSTRUCTION)
        .role(BlockRole.PREFIX)
        .action { inserPart ->
          val section = createSubrangeBlock(SqlCompositeElementTypes.SQL_INSERT_DML_CLAUSE, inserPart)
          section.role = BlockRole.SINGLE
          composeNextSection(inserPart, SqlCompositeElementTypes.SQL_INSERT_VALUES_OR_SELECT, InsertSection::class.java)
        }
        .build(::makeBlock)
    )

    private val postgresQueryPatterns = listOf(
      *componentPatterns.toTypedArray(),
      rowPattern(0, 1)
        .types(SQL_FROM_KEYWORD)
        .role(BlockRole.PREFIX)
        .action { rowBlock ->
          val node = rowBlock.startingNodes
          val initial = node.iterator().next()

          when {
            // A FROM followed by ON is split by its children. Without a trailing AS, the row grows
            // to take in the following comma as an element.
            TreeUtil.findSibling(initial, SQL_ON) !== null -> SqlBlock.makeComposite(rowBlock, SqlBlock.RangeSubtype.See_children)
            TreeUtil.findSibling(initial.lastElement().getNode(), SQL_AS) === null -> {
              val commaNode = TreeUtil.findSibling(initial, SQL_COMMA)
              rowBlock.growToContainNode(commaNode, true, SqlBlock.ROLE_ELEMENT)
            }
            else -> {}
          }
          rowBlock.removeChildren(node)
        }
        .build(::makeBlock)
    )
  }
}
