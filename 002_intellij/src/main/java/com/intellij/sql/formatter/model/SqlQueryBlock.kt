/*
 * Splits one SQL statement into formatter blocks and sets their wrap, indent, alignment and
 * spacing from the context.sql code style settings. SqlQueryBlock picks a pattern list from the
 * statement kind and dialect, and those patterns cut the flattened children into sections such as
 * SELECT, FROM, WHERE or VALUES. Each section has its own patterns that split it into prefix
 * words, elements, delimiters, comments and amendments, and FROM elements are split again into
 * table elements and join phrases. Sections then count roles in considerBlock, settle comma
 * placement and shape in analyseOriginalCodeStyle, and assign attributes in
 * configureFormattingAttributes. Query flags (subquery, collapse allowed, union, shared right
 * alignment) live on SqlQueryBlock and sections read them through thisQuery. flowPatterns sets the
 * subquery and collapse flags before any section exists.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.sql.children
import com.intellij.sql.firstLeaf
import com.intellij.sql.formatter.settings.SqlCodeStyleConst
import com.intellij.sql.hasChildNode
import com.intellij.sql.isSymbol
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_INSERT_DML_INSTRUCTION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_JOIN_CONDITION_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_JOIN_EXPRESSION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_PARENTHESIZED_JOIN_EXPRESSION
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_USING_CLAUSE
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlTokenType
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTokens.*
import com.intellij.sql.psi.SqlTokens.SQL_AS
import com.intellij.sql.psi.SqlTokens.SQL_COMMA
import com.intellij.sql.psi.SqlTokens.SQL_INSERT
import com.intellij.sql.psi.SqlTokens.SQL_INTO
import com.intellij.sql.psi.SqlTokens.SQL_LEFT_PAREN
import com.intellij.sql.psi.SqlTokens.SQL_ON
import com.intellij.sql.psi.SqlTokens.SQL_PERIOD
import com.intellij.sql.psi.SqlTokens.SQL_REPLACE
import com.intellij.sql.psi.SqlTokens.SQL_RIGHT_PAREN
import com.intellij.sql.psi.SqlTokens.SQL_UNION
import com.intellij.sql.psi.SqlTokens.SQL_USING
import com.intellij.sql.psi.SqlTokens.WS_OR_COMMENTS
import com.intellij.sql.toInt
import com.intellij.util.containers.JBIterable
import kotlin.math.max

/**
 * Block for one query. Its nested blocks are sections, and it decides how sections break apart and
 * line up.
 */
class SqlQueryBlock : SqlNodeBlock() {
  /**
   * True when some ancestor is another query block, or a code-flow block that is not a batch
   * block. It feeds isAllowedToCollapse, userWrapSetting and debugName.
   */
  private var isSubQuery = false
  /**
   * True when the first leaf is INSERT or REPLACE. flowPatterns then returns one of the two insert
   * pattern lists.
   */
  private var isInsert = false
  /**
   * Set as soon as a UnionSection shows up among the nested blocks. GroupOrderSection reads it to
   * leave ORDER BY unindented in a union query.
   */
  private var isUnion = false
  /**
   * Set from QUERY_IN_ONE_STRING. While it is true, the userRequiresExpand overrides of
   * QuerySection and WordAndListSection return false, and SelectSection does the same for short
   * text.
   */
  private var isAllowedToCollapse = false

  /**
   * Set only when QUERY_SECTION_1ST_WORD_ALIGN is 8. It right-aligns the first leaf of every
   * section, and comma-first list sections with a one-block prefix reuse it, so their commas end
   * in the same column as the section words.
   */
  var commonFirstWordRightAlign: Alignment? = null

  /**
   * Listed wrapper nodes are flattened so their children are matched by the section patterns
   * directly. A join expression is flattened only when it has a comma child, so each
   * comma-separated table reference and each comma reach the FROM patterns one by one.
   */
  override fun whetherToFlatten(node: ASTNode): Boolean {
    val elementType = node.elementType

    if (nodesToFlatten.contains(elementType)) return true

    return if (elementType == SQL_JOIN_EXPRESSION) {
      node.hasChildNode(SQL_COMMA)
    }
    else false
  }

  /**
   * Both flags are computed first because the choice of pattern list depends on isInsert. For
   * inserts, INSERT_INTO_NL 1 selects the separated patterns, 2 the together patterns, and any
   * other value checks the source text for a line break between INSERT and INTO.
   */
  override fun flowPatterns(): List<FlowPattern> {
    // Must run here because the sections made by the returned patterns read isAllowedToCollapse
    // through thisQuery, and they cannot exist before this call.
    handleWhetherIsSubquery()
    handleWhetherIsInsert()

    return when (isInsert) {
      true -> {
        val insertIntoNL = context.sql.INSERT_INTO_NL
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

  /**
   * QUERY_IN_ONE_STRING 0 allows collapse only when the original text had no user line breaks, 1
   * never allows it, 2 allows it only for subqueries, 3 always allows it, and any other value
   * never does. For example, with 2 a top-level query is never collapsed but a query inside
   * parentheses may be.
   */
  private fun handleWhetherIsSubquery() {
    isSubQuery = checkIsSubquery()
    isAllowedToCollapse = when (context.sql.QUERY_IN_ONE_STRING) {
      0 -> !hasUserBreaks
      1 -> false
      2 -> isSubQuery
      3 -> true
      else -> false
    }
  }

  /**
   * Only the first leaf is checked, so a statement that starts with another word, such as WITH, is
   * not treated as an insert even if it contains INSERT further on.
   */
  private fun handleWhetherIsInsert() {
    isInsert = when (blockNode.firstLeaf().elementType) {
      SQL_INSERT, SQL_REPLACE -> true
      else -> false
    }
  }

  /**
   * Looks only at direct children of this node, taking the first INSERT and the first INTO or
   * insert instruction. The result is true only when the original text between the end of INSERT
   * and the start of INTO holds a newline. If either node is missing, the result is false.
   */
  private fun detectWhetherIntoSeparated(): Boolean {
    val children = blockNode.children()
    val insert = children.firstOrNull { it -> it.elementType == SQL_INSERT }
    val into = children.firstOrNull { it -> it.elementType == SQL_INSERT_DML_INSTRUCTION || it.elementType == SQL_INTO }

    return if (insert != null && into != null) context.textContains(insert.textRange.endOffset, into.startOffset, '\n')
    else false
  }

  /**
   * Walks up through every ancestor and stops at the first query block or non-batch code-flow
   * block. Reaching the root means the query is top level.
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
   * Maps QUERY_IN_ONE_STRING onto the query's wrap setting: 1 gives 1, 2 gives 2 for a subquery
   * and 1 otherwise, 3 gives 2, and all other values give 0.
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

  /**
   * Once the query's shape is DECIDE_LATER or beyond, list sections that must expand are raised to
   * at least the query's shape. Sections are never lowered.
   */
  override fun tuneNestedNodesAfterAnalysis() {
    super.tuneNestedNodesAfterAnalysis()

    if (shape >= BlockShape.DECIDE_LATER) {
      for (b in nestedBlocks) {
        if (b is UnionSection) isUnion = true

        if (b is WordAndListSection) {
          // A list section must expand when its wrap setting is 1 and either it has more elements
          // than it may keep collapsed, or its elements line setting is 101. Example: wrap 1,
          // keep-collapsed 1 and three elements gives 3 > 1, so the section takes the query's
          // shape.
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
    // The first section gets no wrap, so the query never breaks before its first word. All later
    // sections share one wrap object: ALWAYS once the query is multi-row, otherwise
    // CHOP_DOWN_IF_LONG, so they break together when the query does not fit.
    val w = makeWrap(if (shape != BlockShape.DECIDED_TO_MULTI_ROWS) WrapType.CHOP_DOWN_IF_LONG else WrapType.ALWAYS)

    for (b in nestedBlocks.skip(1)) {
      b.myWrap = w
    }

    // This first pass sets indents only. Setting 2 gives a normal relative indent to sections
    // whose whetherSectionToIndent is true, such as FROM, WHERE, VALUES, LIMIT and INTO.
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
        // The common width is the longest section first word, but never less than 6. Example:
        // SELECT(6), FROM(4) and WHERE(5) give width 6, so FROM gets 2 spaces and WHERE 1, and all
        // three words end at column 6.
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

    // This second pass sets alignment. Setting 1 left-aligns every section together. Setting 2
    // uses separate left alignments for indented and unindented sections, so each group lines up
    // within itself. Setting 8 right-aligns the first leaf of each section and keeps the alignment
    // for list sections to reuse.
    when (context.sql.QUERY_SECTION_1ST_WORD_ALIGN) {
      1 -> {
        val a = makeLeftAlignment()
        for (b in nestedBlocks) {
          b.myAlign = a
        }
      }
      2 -> {
        val aligns = makeLeftAlignment()
        val alignsToIndent = makeLeftAlignment()
        for (b in nestedBlocks) {
          b.myAlign = if (b is QuerySection && b.whetherSectionToIndent()) alignsToIndent else aligns
        }
      }
      8 -> {
        commonFirstWordRightAlign = makeRightAlignment()
        for (b in nestedBlocks) {
          b.firstLeafBlock?.myAlign = commonFirstWordRightAlign
        }
      }
    }
  }

  /**
   * Sections start at the query's own indent unless configureFormattingAttributes gives them one.
   */
  override fun defaultChildIndent(block: SqlBlock) = NONE_INDENT

  /**
   * Two adjacent InsertSections only occur with the separated insert patterns (INSERT, then INTO).
   * INSERT_INTO_NL 1 forces a break, 2 joins them with a space and drops existing breaks, and any
   * other value keeps the original breaks.
   */
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    return when {
      block1 is InsertSection && block2 is InsertSection -> when (context.sql.INSERT_INTO_NL) {
        1 -> context.makeBreak()
        2 -> context.makeSpace(keepLB = false)
        else -> context.makeSpace(keepLB = true)
      }
      else -> super.decideSpacing(block1, block2)
    }
  }

  /**
   * A query is complete when it has a last section and that section is not a union, since a
   * trailing UNION still waits for its second query. canBeSelectSectionOnly always returns true,
   * so a trailing SELECT also counts as complete. A query with no sections is incomplete.
   */
  override fun tailFormed(): Boolean {
    val last = lastNestedSqlBlock ?: return false
    return if (last is SqlQueryBlock.SelectSection) {
      last.canBeSelectSectionOnly()
    }
    else last !is SqlQueryBlock.UnionSection
  }

  /**
   * Computes the indent for a new line typed after block1. After a complete section, the new line
   * starts at that section's indent. After an incomplete one, the section itself is asked, using
   * its last nested block, so typing continues inside it. Any other block falls back to the
   * query's indent.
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

  /**
   * Holds a union word together with any glued word such as ALL. Every gap inside gets a plain
   * space, so the words are never split across lines.
   */
  private class UnionSection : QuerySection() {
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing {
      return context.makeSpace()
    }

    override fun userElementsLineSetting() = 0
  }

  /**
   * Base for sections built as prefix words followed by elements and delimiters. Roles are counted
   * in considerBlock, prefix size and comma placement are found in analyseOriginalCodeStyle, and
   * wrap, indent and alignment are assigned in configureFormattingAttributes. Subclasses supply
   * patterns, settings and optional inner tabulation.
   */
  private abstract class WordAndListSection : QuerySection() {
    /**
     * The last block with role PREFIX. Its length sets prefixLength, which positions comma-first
     * delimiters and new-line indents.
     */
    var prefix: SqlBlock? = null
    /**
     * The three counts are filled by considerBlock as nested blocks are added, and later decide
     * wrap types, shape, expansion and child attributes.
     */
    var countOfElements = 0
    var countOfDelimiters = 0
    var countOfLineComments = 0

    /**
     * Comma for most sections. WhereSection replaces it with OR or AND.
     */
    protected open val delimiterType: SqlTokenType
      get() = SqlTokens.SQL_COMMA

    /**
     * Subtracted from prefixLength so that a leading delimiter ends under the end of the prefix.
     */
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

    /**
     * The base returns 0, which skips the common setting and goes straight to autodetection.
     * Subclasses return their own setting, where -1 means use QUERY_EL_COMMA.
     */
    @SqlCodeStyleConst.CommaPlusMagicValues
    protected open fun userCommaSetting(): Int = 0

    /**
     * Final delimiter placement after analysis. 1 makes comma1st true, 2 makes commaLast true, 4
     * skips the wrap pass in configureFormattingAttributes, and 0 means the section has no
     * delimiters.
     */
    @SqlCodeStyleConst.CommaPlusMagicValues
    protected var commaPlace = 0

    protected open val comma1st: Boolean
      get() = commaPlace == 1

    protected open val commaLast: Boolean
      get() = commaPlace == 2

    /**
     * Example: a single SELECT keyword prefix gives prefixSize 1 and firstWordLength 6. A GROUP BY
     * range prefix gives prefixSize 2, firstWord GROUP and firstWordLength 5, while prefixLength
     * comes from the whole prefix's minLength.
     */
    override fun analyseOriginalCodeStyle() {
      super.analyseOriginalCodeStyle()

      val p = prefix
      if (p != null) {
        p.analyze()
        prefixLength = p.minLength
        if (p is SqlSingleNodeBlock) {
          prefixSize = 1
          firstWord = p.primaryElementType()
          firstWordLength = prefixLength
        }
        else {
          val pBlocks = p.nestedBlocks
          prefixSize = pBlocks.size
          val firstWordBlock = pBlocks.firstOrNull()
          firstWord = if (firstWordBlock != null) firstWordBlock.primaryElementType() else null
          firstWordLength = firstWordBlock?.range?.length ?: 0
        }
      }

      if (countOfDelimiters > 0) {
        // section setting, then the common setting, then the original code; trailing commas by default
        commaPlace = userCommaSetting()
        if (commaPlace == -1) {
          commaPlace = context.sql.QUERY_EL_COMMA
        }
        if (commaPlace == 0) {
          commaPlace = autodetectDelimiter(context, nestedBlocks)
        }
        // If every source leaves the value at -1 or 0, trailing commas win. Example: section
        // setting -1, QUERY_EL_COMMA 0, and autodetection returns 0, so commaPlace ends as 2.
        if (commaPlace == -1 || commaPlace == 0) {
          commaPlace = 2
        }
      }
      else {
        commaPlace = 0
      }

      // A section still at DECIDE_LATER or below, with at least two elements, wrap setting 0, 1 or
      // 3, keepLineBreaks on and line breaks in the original text, keeps those breaks by becoming
      // multi-row. For example, "SELECT a,\n b" stays on two rows.
      val wrapSetting = userWrapSetting()
      if (shape <= BlockShape.DECIDE_LATER && countOfElements >= 2
          && (wrapSetting == 0 || wrapSetting == 3 || wrapSetting == 1) && context.keepLineBreaks
          && hasUserBreaks) {
        shape = BlockShape.DECIDED_TO_MULTI_ROWS
      }
    }

    /**
     * Shared head of every list section's patterns: line comments anywhere, a keyword pair ending
     * in BY or WITH as the prefix, else a single keyword as the prefix, and commas as delimiters.
     * Each subclass appends its own element patterns after these.
     */
    protected companion object {
      val listSectionPatterns: List<FlowPattern> = listOf(
        SingletonPattern(null, null, matchType(SqlTokens.SQL_LINE_COMMENT), BlockRole.LINE_COMMENT) { SqlLineCommentBlock() },
        RowPattern(0, 1, listOf(matchAnyKeyword(), matchType(SqlTokens.SQL_BY, SqlTokens.SQL_WITH)), BlockRole.PREFIX) { SqlRangeBlock() },
        SingletonPattern(0, 1, matchAnyKeyword(), BlockRole.PREFIX) { SqlKeyword() },
        SingletonPattern(1, null, matchType(SqlTokens.SQL_COMMA), BlockRole.DELIMITER) { SqlComma() }
      )
    }

    /**
     * Runs the wrap pass, then indents, then alignment, then subclass tabulation, then
     * trailing-comment alignment. firstIsAllOrDistinct is set during the wrap pass and read later
     * by the alignment pass.
     */
    override fun configureFormattingAttributes() {
      val s = context.sql
      var firstIsAllOrDistinct = false
      val wrapFirst = determineWrapFirstElement()
      if (commaPlace != 4) {
        // With DECIDE_LATER, wrap settings 1 and 2 chop down, 3 wraps normally, and any other
        // value wraps normally only beyond the keep-collapsed count. With DECIDED_TO_MULTI_ROWS,
        // settings 1 and 2 always wrap and others wrap normally. Any other shape gets no wrap
        // type.
        val type: WrapType?
        type = if (shape === BlockShape.DECIDE_LATER)
          when (userWrapSetting()) {
            1, 2 -> WrapType.CHOP_DOWN_IF_LONG
            3 -> WrapType.NORMAL
            else -> if (countOfElements <= userNumberOfElementsToKeepCollapsed()) null else WrapType.NORMAL
          }
        else if (shape === BlockShape.DECIDED_TO_MULTI_ROWS)
          when (userWrapSetting()) {
            1, 2 -> WrapType.ALWAYS
            else -> WrapType.NORMAL
          }
        else
          null

        val w = makeWrap(type)
        // An explicit NONE wrap keeps a block off the shared wrap, so it never breaks because its
        // neighbours do.
        val dontWrap = Wrap.createWrap(WrapType.NONE, false)!!
        // k counts only elements. The first element wraps only when wrapFirst is set. The second
        // wraps after ALL or DISTINCT when SELECT_NEW_LINE_AFTER_ALL_DISTINCT is on. Otherwise
        // elements carry the wrap only with trailing commas, while with leading commas the
        // delimiters carry it, so the break falls before the comma.
        var k = 0
        for (b in nestedBlocks) {
          when (b.role) {
            BlockRole.ELEMENT -> when (++k) {
              1 -> {
                b.myWrap = if (wrapFirst) w else dontWrap
                if (b.primaryElementType() === SqlCompositeElementTypes.SQL_SELECT_OPTION) {
                  firstIsAllOrDistinct = true
                }
              }
              2 -> if (firstIsAllOrDistinct && context.sql.SELECT_NEW_LINE_AFTER_ALL_DISTINCT) b.myWrap = w else b.myWrap = if (commaLast) w else dontWrap
              else -> b.myWrap = if (commaLast) w else dontWrap
            }
            BlockRole.DELIMITER -> b.myWrap = if (comma1st) w else dontWrap
            // Trailing parts of an element, such as ASC or DESC, get a continuation indent when
            // they wrap.
            BlockRole.AMENDMENT -> b.myIndent = CONTINUATION_INDENT
            else -> {
            }
          }
        }
      }

      // Comma-first indents. With wrapFirst and aligned elements, the first element gets a normal
      // indent and delimiters get indentSize - 2 spaces. Example: indent 4 puts the comma at
      // column 2 and, after one space, the element at column 4, under the first element.
      if (commaPlace == 1) {
        if (wrapFirst) {
          if (s.QUERY_ALIGN_ELEMENTS) {
            val indentSize = context.indentSize
            val elementIndent = Indent.getNormalIndent(s.QUERY_TRUE_INDENT)
            // An indent size below 2 leaves no room before the comma, so delimiters get no indent.
            val delimiterIndent = if (indentSize >= 2) Indent.getSpaceIndent(indentSize - 2, s.QUERY_TRUE_INDENT) else NONE_INDENT

            val block = nestedBlocks.find(BlockRole.ELEMENT)
            if (block != null) block.myIndent = elementIndent

            for (b in nestedBlocks.filter(BlockRole.DELIMITER, BlockRole.LINE_COMMENT)) {
              b.myIndent = delimiterIndent
            }
          } else {
            for (b in nestedBlocks.filter(BlockRole.ELEMENT, BlockRole.DELIMITER, BlockRole.LINE_COMMENT)) {
              b.myIndent = NORMAL_INDENT
            }
          }
        } else {
          // The element sits on the prefix line. With elements line setting 1, delimiters are
          // indented prefixLength - delimiterLength, e.g. SELECT(6) minus comma(1) is 5, so ", b"
          // puts b at column 7, under the first element after "SELECT ".
          val i = if (userElementsLineSetting() == 1) Indent.getSpaceIndent(prefixLength - delimiterLength, true) else Indent.getNormalIndent(true)
          for (b in nestedBlocks.filter(BlockRole.DELIMITER, BlockRole.LINE_COMMENT)) {
            b.myIndent = i
          }
        }
      } else {
        // Trailing-comma indents. The normal indent is relative to the parent only when
        // QUERY_TRUE_INDENT is set and the section holds more than one element or delimiter.
        // Delimiters get a continuation indent for the case where one does start a line.
        val i = Indent.getNormalIndent(s.QUERY_TRUE_INDENT && countOfElements + countOfDelimiters > 1)
        for (b in nestedBlocks.filter(BlockRole.ELEMENT, BlockRole.LINE_COMMENT)) {
          b.myIndent = i
        }
        val i2 = Indent.getContinuationIndent()
        for (b in nestedBlocks.filter(BlockRole.DELIMITER)) {
          b.myIndent = i2
        }
      }

      // Only comma1st is tested here, so trailing-comma and no-delimiter sections both take the
      // left-alignment branch.
      if (toAlignElements()) {
        if (comma1st) {
          // With the first element on the prefix line, the last leaves of the prefix and of every
          // delimiter share a right alignment, so commas end where the prefix ends. A one-block
          // prefix reuses the query-wide right alignment so they also match the right-aligned
          // section words.
          if (!wrapFirst && !firstIsAllOrDistinct) {
            var alignForDelimiter: Alignment?
            if (prefixSize == 1) {
              alignForDelimiter = thisQuery.commonFirstWordRightAlign
              if (alignForDelimiter == null) alignForDelimiter = makeRightAlignment()
            } else {
              alignForDelimiter = makeRightAlignment()
            }

            for (b in nestedBlocks.filter(BlockRole.PREFIX, BlockRole.DELIMITER)) {
              val lastLeafBlock = b.lastLeafBlock ?: continue
              lastLeafBlock.myAlign = alignForDelimiter
            }
          } else {
            // With the first element wrapped, or after ALL or DISTINCT, the delimiters right-align
            // among themselves and elements and line comments share a separate left alignment.
            val alignForDelimiter = makeRightAlignment()
            val alignForElements = makeLeftAlignmentBS()
            for (b in nestedBlocks) {
              when (b.role) {
                BlockRole.ELEMENT, BlockRole.LINE_COMMENT -> b.myAlign = alignForElements
                BlockRole.DELIMITER -> {
                  val lastLeafBlock = b.lastLeafBlock ?: continue
                  lastLeafBlock.myAlign = alignForDelimiter
                }
                else -> {
                }
              }
            }
          }
        } else {
          // When the block right after the prefix is a line comment, elements use a left alignment
          // of the BS kind and the comment shares it, so elements line up under the comment. The
          // nestedBlocks.size >= 3 check makes index 1 exist.
          var a: Alignment? = makeLeftAlignment()
          if (countOfLineComments > 0 && countOfElements > 0 && nestedBlocks.size >= 3) {
            val b = nestedBlocks[1]
            if (b is SqlLineCommentBlock) {
              a = makeLeftAlignmentBS()
              b.myAlign = a
            }
          }
          for (b in nestedBlocks.filter(BlockRole.ELEMENT)) {
            b.myAlign = a
          }

          // Whole-line comments take the elements' alignment so they sit in the element column.
          for (b in JBIterable.from(nestedBlocks).filter(SqlLineCommentBlock::class.java)
              .filter { it.isWholeString() }) {
            b.myAlign = a
          }
        }
      }

      // Runs after element alignments are set, since SelectSection's version drops a block's
      // alignment when its first nested block has one.
      tabifyContent()

      // End-of-line comments that are still unaligned share one alignment, so trailing comments
      // form a column.
      if (s.QUERY_ALIGN_LINE_COMMENTS) {
        val a = makeLeftAlignmentBS()
        for (b in JBIterable.from(nestedBlocks).filter(SqlLineCommentBlock::class.java).filter { !it.isWholeString() }) {
          if (b.myAlign == null) b.myAlign = a
        }
      }
    }

    /**
     * Only elements line setting 101 starts the first element on a new line after the prefix.
     * SelectSection adds an exception for a leading asterisk.
     */
    protected open fun determineWrapFirstElement(): Boolean {
      return userElementsLineSetting() == 101
    }

    protected open fun toAlignElements(): Boolean {
      return context.sql.QUERY_ALIGN_ELEMENTS
    }

    protected open fun tabifyContent() {
    }

    /**
     * With line setting 101 or above, zero elements may stay collapsed, so a single element
     * already counts as too many. Otherwise one element may stay on the prefix line.
     */
    open fun userNumberOfElementsToKeepCollapsed(): Int {
      return if (userElementsLineSetting() >= 101) 0 else 1
    }

    /**
     * Example: wrap setting 1 with two elements gives 2 > 1, so the section expands. Line setting
     * 101 with one element also expands. A query that may collapse overrides both.
     */
    override fun userRequiresExpand(): Boolean {
      if (thisQuery.isAllowedToCollapse) return false
      return countOfElements > userNumberOfElementsToKeepCollapsed() && userWrapSetting() == 1 ||
        countOfElements >= 1 && userElementsLineSetting() >= 101
    }

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      val r1 = block1.role
      val r2 = block2.role
      val y1 = block1 is SectionElement && block1.isEgyptian()
      val y2 = block2 is SectionElement && block2.isEgyptian()
      // After the prefix in a multi-row section with wrapFirst, the first element starts a new
      // line, unless it begins with an asterisk or is an egyptian element that stays on the prefix
      // line.
      if (r1 === BlockRole.PREFIX && determineWrapFirstElement() &&
          shape === BlockShape.DECIDED_TO_MULTI_ROWS) {
        val firstLeafBlock = block2.firstLeafBlock
        if (firstLeafBlock?.elementType != SqlTokens.SQL_ASTERISK && !y2) {
          return context.makeBreak()
        }
      }
      // In comma-first mode, a multi-row element that is not egyptian is followed by a break, so
      // the next comma starts a new line.
      if (r1 === BlockRole.ELEMENT && block1.shape === BlockShape.DECIDED_TO_MULTI_ROWS && !y1 && comma1st) {
        return context.makeBreak()
      }

      // With trailing commas, a multi-row element that is not egyptian starts on a new line,
      // unless it comes straight after the prefix.
      if (r2 === BlockRole.ELEMENT && block2.shape === BlockShape.DECIDED_TO_MULTI_ROWS && !y2 && commaLast && r1 !== BlockRole.PREFIX) {
        return context.makeBreak()
      }

      // Spacing after a comma: comma-first never keeps a break after it, and trailing commas keep
      // breaks only as the comment below says. With commaPlace 0 or 4, safe spacing is used.
      if (block1 is SqlComma) {
        val wrapSetting = userWrapSetting()
        return if (comma1st)
          context.makeSpace(keepLB = false)
        else if (commaLast)
          // Existing line breaks after a comma are kept only for wrap settings 0 or 3, and only
          // when context.keepLineBreaks is set.
          context.makeSpace(keepLB = (wrapSetting == 0 || wrapSetting == 3) && context.keepLineBreaks)
        else
          context.makeSafeSpacing()
      }

      // A comma hugs the preceding block, except in comma-first multi-row mode with an ALWAYS
      // wrap, where the comma starts its own line.
      if (block2 is SqlComma) {
        if (shape === BlockShape.DECIDED_TO_MULTI_ROWS && comma1st && block2.myWrap.isAlways) {
          return context.makeBreak()
        }
        return context.makeNoSpace()
      }

      return super.decideSpacing(block1, block2)
    }

    /**
     * Decides the indent and alignment for a child typed at the end of the section.
     */
    override fun getChildAttributesForNewElementAtTheEnd(): ChildAttributes {
      var newIndent: Indent = NONE_INDENT
      var newAlignment: Alignment? = null
      // For an empty section with wrapFirst, the new element goes one indent in. When delimiters
      // are at least as many as elements and there are at least two elements, e.g. "a, b," with 2
      // and 2, the list ends with a comma, so the new element copies the last element's indent and
      // alignment.
      if (countOfElements + countOfDelimiters == 0 && determineWrapFirstElement()) {
        newIndent = NORMAL_INDENT
      } else if (countOfDelimiters >= countOfElements && countOfElements > 1) {
        val b = nestedBlocks.lastOrNull { it.role === BlockRole.ELEMENT }
        newIndent = b?.indent ?: NONE_INDENT
        newAlignment = b?.alignment
      }

      return ChildAttributes(newIndent, newAlignment)
    }

    override fun getNewLineIndent(blocks: AdjacentBlocks): String? {
      // Counts, commaPlace and prefixLength are read below, so the section is analysed first.
      analyze()

      var b1 = blocks.block1
      val b2 = blocks.block2
      if (b1 is SqlCommentBlock) {
        // step back over comments to the block they follow
        val p = b1.parent
        var k = p.nestedBlocks.indexOf(b1)
        // Stops at index 0 even if that block is a comment too, so b1 always points into the list.
        while (k > 0 && p.nestedBlocks[k] is SqlCommentBlock) --k
        b1 = p.nestedBlocks[k]
      }

      val r1 = if (b1 == null) BlockRole.NOTHING else b1.role
      val r2 = if (b2 == null) BlockRole.NOTHING else b2.role
      val trueIndent = context.sql.QUERY_TRUE_INDENT

      val s: String?

      if (r2 === BlockRole.NOTHING) {
        // The new line is at the end of the section. After a delimiter it lines up with the first
        // element on the delimiter's line. After a prefix, an element or anything else it uses the
        // section's indent.
        s = when (r1) {
          BlockRole.PREFIX -> context.currIndentOf(this, trueIndent, true)
          BlockRole.ELEMENT -> context.currIndentOf(this, trueIndent)
          BlockRole.DELIMITER -> computeElementIndent(range.endOffset, trueIndent)
          else -> context.currIndentOf(this, trueIndent)
        }
      } else if (r2 === BlockRole.ELEMENT || r1 === BlockRole.DELIMITER) {
        // Before an element or after a delimiter, the new line lines up with the first element on
        // the line where b1 starts, or on the section's last line when b1 is null.
        val startOffset = if (b1 == null) range.endOffset else b1.range.startOffset
        s = computeElementIndent(startOffset, trueIndent)
      } else if (r2 === BlockRole.DELIMITER) {
        s = if (comma1st) {
          // A leading delimiter goes prefixLength - delimiterLength in, clamped at 0. Example:
          // SELECT with a comma gives 5, and WHERE with AND gives 2.
          val plusSpaces = Math.max(prefixLength - delimiterLength, 0)
          context.currIndentOf(this, trueIndent, plusSpaces)
        } else {
          // A trailing-comma section with line setting 1 goes prefixLength + 1 in, e.g. 7 after
          // "SELECT ", the column of the first element.
          if (userElementsLineSetting() == 1)
            context.currIndentOf(this, trueIndent, prefixLength + 1)
          else
            context.currIndentOf(this, trueIndent, true)
        }
      } else {
        // Any other pair of roles gives no indent of its own.
        s = null
      }
      return s
    }

    /**
     * Finds the indent of the first element that starts on the line containing the offset. If none
     * exists, it falls back to the section's indent.
     */
    private fun computeElementIndent(offset: Int, trueIndent: Boolean): String? {
      var x = offset
      // The offset may equal the text length at the end of the file, so it is clamped to the last
      // character.
      if (x >= context.text.length) x = context.text.length - 1
      // An offset that points at a line break counts as the line the break ends. One \n, then one
      // \r, is skipped, so CRLF endings work too.
      if (x >= 0 && context.text[x] == '\n') x--
      if (x >= 0 && context.text[x] == '\r') x--
      val firstElementOnThisLine = findFirstInnerBlockOnTheSameLine(x) { it.role === BlockRole.ELEMENT }
      return if (firstElementOnThisLine != null) context.currIndentOf(firstElementOnThisLine, true) else context.currIndentOf(this, trueIndent, true)
    }
  }

  /**
   * Also marks the query as a union the moment a UnionSection is added.
   */
  override fun considerBlock(block: SqlBlock) {
    super.considerBlock(block)
    if (block is UnionSection) isUnion = true
  }

  /**
   * Marks elements that may be egyptian. Sections skip forced breaks around such elements. The
   * default is false.
   */
  private interface SectionElement {
    fun isEgyptian(): Boolean = false
  }

  /**
   * The SELECT keyword together with options like DISTINCT or TOP, used as one block. All gaps
   * inside get safe spacing.
   */
  private class SelectSeparatedPrefix : SqlRangeBlock() {
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing = context.makeSafeSpacing(false)
  }

  /**
   * Base for all query sections. The first-word fields feed query-level alignment, and prefixSize
   * and prefixLength feed list-section indents.
   */
  private abstract class QuerySection : SqlRangeBlock() {
    internal var prefixSize: Int = 0
    internal var prefixLength: Int = 0
    internal var firstWord: IElementType? = null
    internal var firstWordLength: Int = 0

    /**
     * Climbs through enclosing sections, e.g. a SetSection inside an OnSection, to the owning
     * query. Any other parent raises an error.
     */
    internal val thisQuery: SqlQueryBlock
      get() = when (val p = parent) {
        is SqlQueryBlock -> p
        is QuerySection -> p.thisQuery
        else -> error("The parent of QuerySection must be Query or QuerySection, but it is $p")
      }

    /**
     * A first guess from the first node. WordAndListSection overwrites these values from its
     * prefix block during analysis.
     */
    override fun adjustNestedNodes() {
      super.adjustNestedNodes()
      nestedNodes.firstOrNull()?.let { firstNode ->
        this.firstWord = firstNode.elementType
        firstWordLength = firstNode.textLength
      }
    }

    open fun whetherSectionToIndent(): Boolean = false

    abstract override fun userElementsLineSetting(): Int

    /**
     * A section expands for line setting 101 or wrap setting 1, unless the query may collapse.
     */
    override fun userRequiresExpand() = (userElementsLineSetting() == 101 || userWrapSetting() == 1) && !thisQuery.isAllowedToCollapse
  }



  /**
   * INSERT or INTO section. Its table reference gets role ALIAS1, a parenthesized column list runs
   * to the closing parenthesis as one block, and hint clauses are kept as blocks.
   */
  private class InsertSection : QuerySection() {
    private companion object {
      val patterns: List<FlowPattern> = listOf<FlowPattern>(
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_TABLE_REFERENCE), BlockRole.ALIAS1, ::SqlRangeBlock),
        followedBy(matchType(SqlTokens.SQL_LEFT_PAREN), EndIncElementContinuePattern(setOf(SqlTokens.SQL_RIGHT_PAREN), emptySet(), ::SqlRangeBlock)),
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_HINT_CLAUSE), BlockRole.NOTHING, ::SqlRangeBlock)
      )
    }

    /**
     * INSERT_TABLE_EL_LINE of -1 falls back to QUERY_EL_LINE.
     */
    override fun userElementsLineSetting(): Int = (context.sql.INSERT_TABLE_EL_LINE.takeIf { it != -1 } ?: context.sql.QUERY_EL_LINE)

    override fun flowPatterns(): List<FlowPattern> = patterns

    /**
     * Only a section starting with INTO is indented, so with separated patterns INTO moves under
     * INSERT when section indenting is chosen.
     */
    override fun whetherSectionToIndent() = firstWord === SqlTokens.SQL_INTO

    /**
     * Line setting 1 keeps the table on the INTO line, 101 always wraps before it, and other
     * values leave it without a wrap.
     */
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

  /**
   * SELECT list. Its elements are SelectElement blocks split into alias, essence, AS and = parts,
   * and leftovers after an element become amendments.
   */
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
       * patterns1 keeps SELECT and its options in one prefix. patterns2 makes the option a block
       * of its own with role ELEMENT, so the wrap pass can break after it.
       */
      val patterns1: List<FlowPattern> = patterns1phrases + commonPatterns
      val patterns2: List<FlowPattern> = patterns2phrases + commonPatterns
    }

    /**
     * True when the first element is a bare asterisk. It keeps "SELECT *" inline and changes how
     * many elements may stay collapsed.
     */
    private var firstIsAsterisk = false

    // select options go into an element of their own when a line break has to follow them
    override fun flowPatterns(): List<FlowPattern> =
      if (userElementsLineSetting() == 101 || !context.sql.SELECT_NEW_LINE_AFTER_ALL_DISTINCT) patterns1
      else patterns2

    /**
     * The first element is grown here so its asterisk flag is known before wrap and collapse
     * decisions read firstIsAsterisk.
     */
    override fun produceNestedBlocks() {
      super.produceNestedBlocks();
      val firstElement: SqlBlock? = nestedBlocks.filter(BlockRole.ELEMENT).first()
      if (firstElement is SelectElement) {
        firstElement.grow();
        firstIsAsterisk = firstElement.isAsterisk
      }
    }

    override fun determineWrapFirstElement() = keepFirstAsteriskInline().not() && super.determineWrapFirstElement()
    /**
     * A leading asterisk stays on the SELECT line unless SELECT_ASTERISK_REGULAR treats it like
     * any other element.
     */
    private fun keepFirstAsteriskInline(): Boolean = firstIsAsterisk && context.sql.SELECT_ASTERISK_REGULAR.not()

    /**
     * Column alignment of aliases, = signs, bodies and AS words. It is skipped when SELECT_EL_WRAP
     * is 3. Alias columns are aligned only when elements are not aligned already.
     */
    override fun tabifyContent() {
      if (context.sql.SELECT_ALIGN_AS && context.sql.SELECT_EL_WRAP != 3) {
        var hasAliases1 = false
        var hasAliases2 = false
        nestedBlocks.filter(BlockRole.ELEMENT).filter(SqlFlowBlock::class.java).forEach {
          hasAliases1 = hasAliases1 || it.nestedBlocks.filter(BlockRole.ALIAS1).isNotEmpty()
          hasAliases2 = hasAliases2 || it.nestedBlocks.filter(BlockRole.ALIAS2).isNotEmpty()
        }
        if (hasAliases1) {
          if (!context.sql.QUERY_ALIGN_ELEMENTS) tabifyInner(BlockRole.ELEMENT, BlockRole.ALIAS1)
          tabifyInner(BlockRole.ELEMENT, BlockRole.EQ)
        }
        if (hasAliases1 && hasAliases2) tabifyInner(BlockRole.ELEMENT, BlockRole.BODY)
        if (hasAliases2) {
          tabifyInner(BlockRole.ELEMENT, BlockRole.AS);
          tabifyInner(BlockRole.ELEMENT, BlockRole.ALIAS2)
        }
        for (b in nestedBlocks) { // drop the block's alignment when its first nested block is aligned itself
          if (b.myAlign != null && !b.isLeaf) {
            val firstInner = b.firstNestedSqlBlock ?: continue
            if (firstInner.myAlign != null) b.myAlign = null
          }
        }
      }
    }

    /**
     * A query that may collapse keeps short text collapsed. Otherwise the section expands only
     * with SELECT_EL_WRAP 1 and more elements than SELECT_KEEP_N_ITEMS_IN_LINE.
     */
    override fun userRequiresExpand(): Boolean {
      return if (thisQuery.isAllowedToCollapse && minLength < context.lengthThresholdMin) {
        false
      } else (context.sql.SELECT_EL_WRAP == 1 &&
              countOfElements > context.sql.SELECT_KEEP_N_ITEMS_IN_LINE)
    }

    override fun userNumberOfElementsToKeepCollapsed() = max(context.sql.SELECT_KEEP_N_ITEMS_IN_LINE,  if (userElementsLineSetting() == 101) firstIsAsterisk.toInt() else 1)

    override fun userElementsLineSetting() = context.sql.SELECT_EL_LINE.takeIf { it != -1 } ?: context.sql.QUERY_EL_LINE

    override fun userWrapSetting() = context.sql.SELECT_EL_WRAP
    override fun userCommaSetting(): Int = context.sql.SELECT_EL_COMMA

    /**
     * After SELECT DISTINCT or a similar prefix, a break is used only when a new line after ALL or
     * DISTINCT is wanted and the section is multi-row.
     */
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? = if (block1 is SelectSeparatedPrefix) {
      if (context.sql.SELECT_NEW_LINE_AFTER_ALL_DISTINCT && shape == BlockShape.DECIDED_TO_MULTI_ROWS) context.makeBreak()
      else context.makeSpace()
    } else super.decideSpacing(block1, block2)
    internal fun canBeSelectSectionOnly(): Boolean = true
  }

  private class UpdateSection : QuerySection() {
    override fun userElementsLineSetting() = 1
  }

  private class DeleteSection : QuerySection() {
    override fun userElementsLineSetting() = 1
  }

  /**
   * ON section of upsert forms. ON runs through DUPLICATE, KEY, CONFLICT or CONSTRAINT, DO joins
   * UPDATE, UPDATE and SET each run until the next ON as nested sections, and a set clause is a
   * plain block. The query-level ON pattern does not stop at ON, UPDATE or SET, so these words
   * stay inside this section.
   */
  private class OnSection : QuerySection() {
    override fun userElementsLineSetting() = 1

    override fun flowPatterns() = patterns

    private companion object {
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

  /**
   * SET list whose elements are assignments. SET_EL_LINE of -1 falls back to QUERY_EL_LINE.
   */
  private class SetSection : WordAndListSection() {
    override fun userElementsLineSetting() =
      if (context.sql.SET_EL_LINE == -1)
        context.sql.QUERY_EL_LINE
      else
        context.sql.SET_EL_LINE

    override fun userWrapSetting() = context.sql.SET_EL_WRAP

    override fun userCommaSetting() = context.sql.SET_EL_COMMA

    override fun flowPatterns() = patterns

    /**
     * Aligns the = signs of the assignments into one column when SET_ALIGN_EQUAL_SIGN is set.
     */
    override fun tabifyContent() {
      if (context.sql.SET_ALIGN_EQUAL_SIGN) {
        tabifyInner(BlockRole.ELEMENT, BlockRole.EQ)
      }
    }

    private companion object {
      /**
       * Extra words allowed as the second half of a two-word prefix, so a prefix like "KEY UPDATE"
       * or "ON DUPLICATE" is one block. These patterns are appended after the shared ones.
       */
      private val additionalPrefixWords = setOf(SqlTokens.SQL_ON, SqlTokens.SQL_DUPLICATE, SqlTokens.SQL_KEY, SqlTokens.SQL_UPDATE)

      private val patterns = listSectionPatterns + listOf(
        RowPattern(0, 1, listOf(matchAnyKeyword(), matchType(additionalPrefixWords)), BlockRole.PREFIX) { SqlRangeBlock() },
        SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_SET_ASSIGNMENT), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  /**
   * WITH list whose elements are named query definitions. WITH_ALIGN_AS lines up their AS words.
   */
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
      private val patterns = listSectionPatterns + listOf(
        SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_NAMED_QUERY_DEFINITION), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  /**
   * FROM list. Each table item becomes a PrimaryTableElement, which splits joins into table
   * elements and join phrases.
   */
  private class FromSection : WordAndListSection() {
    private companion object {
      private val elementTypes = setOf(
        SqlCompositeElementTypes.SQL_TABLE_REFERENCE, SqlCompositeElementTypes.SQL_AS_EXPRESSION,
        SqlCompositeElementTypes.SQL_PARENTHESIZED_QUERY_EXPRESSION,
        SqlCompositeElementTypes.SQL_JOIN_EXPRESSION, SqlCompositeElementTypes.SQL_PARENTHESIZED_JOIN_EXPRESSION
      )
      private val patterns = listSectionPatterns + listOf(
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

    /**
     * True when any table element holds a join. It forces expansion when the list has more than
     * one element.
     */
    var hasJoins = false

    /**
     * Example: "FROM a JOIN b ON x, c" has two elements and a join, so it is always multi-row.
     */
    override fun tuneNestedNodesAfterAnalysis() {
      super.tuneNestedNodesAfterAnalysis()

      nestedBlocks.jbi
        .filter(PrimaryTableElement::class.java)
        .forEach { it -> hasJoins = hasJoins || it.countOfJoins > 0 }

      if (countOfElements > 1 && hasJoins) {
        shape = BlockShape.DECIDED_TO_MULTI_ROWS
      }
    }

    /**
     * With FROM_ONLY_JOIN_INDENT set (not -1) and a single table element, elements are not
     * aligned, leaving join indentation to PrimaryTableElement.
     */
    override fun toAlignElements(): Boolean {
      if (context.sql.FROM_ONLY_JOIN_INDENT > -1 && countOfElements + countOfDelimiters <= 1) {
        return false
      }

      return super.toAlignElements()
    }

    /**
     * With FROM_ALIGN_ALIASES, AS words and trailing aliases of every table element, through every
     * join, share two column alignments across the whole FROM list.
     */
    override fun configureFormattingAttributes() {
      super.configureFormattingAttributes()

      if (context.sql.FROM_ALIGN_ALIASES) {
        val asAlign = makeLeftAlignmentBS()
        val alias2Align = makeLeftAlignmentBS()

        nestedBlocks.filter(BlockRole.ELEMENT).jbi
          .filter(PrimaryTableElement::class.java)
          .flatten { it -> it.nestedBlocks.filter(BlockRole.ELEMENT) }
          .filter(SecondaryTableElement::class.java)
          .flatten { it.nestedBlocks }
          .forEach {
            if (it.role == BlockRole.AS) {
              it.myAlign = asAlign
            }
            if (it.role == BlockRole.ALIAS2) {
              it.myAlign = alias2Align
            }
          }
      }
    }

    /**
     * Expands with at least two elements when there are joins or wrap setting 1.
     */
    override fun userRequiresExpand() = countOfElements >= 2 && (hasJoins || userWrapSetting() == 1)
  }

  /**
   * VALUES list whose elements are parenthesized rows.
   */
  private class ValuesSection : WordAndListSection() {
    /**
     * A VALUES tail ending in a comma, the VALUES word or an error is incomplete, so a new line
     * continues the list.
     */
    override fun tailFormed(): Boolean {
      val last = lastNestedSqlBlock ?: return false
      return when (last.role) {
        BlockRole.DELIMITER, BlockRole.PREFIX, BlockRole.ERROR -> false
        else -> true
      }
    }

    /**
     * Stays at wrap setting 2 while the rows fit the keep-collapsed count, and switches to 1 after
     * that.
     */
    override fun userWrapSetting() = if (countOfElements <= userNumberOfElementsToKeepCollapsed()) 2 else 1

    /**
     * INSERT_CLOSING of 3 or more with INSERT_OPENING 1 gives comma setting 4, which skips the
     * list wrap pass entirely.
     */
    override fun userCommaSetting() =
      if (context.sql.INSERT_CLOSING >= 3 &&
          context.sql.INSERT_OPENING == 1)
        4
      else
        context.sql.INSERT_EL_COMMA

    /**
     * Example: with lengthThresholdMax 120, (120 - 7) / 4 = 28 rows may stay collapsed.
     */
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

    override fun tabifyContent() {
    }

    private companion object {
      private val patterns =
        listSectionPatterns + listOf(SingletonExpandPattern(1, null, matchType(SqlCompositeElementTypes.SQL_PARENTHESIZED_EXPRESSION), BlockRole.ELEMENT) { SqlCortegeLikeParenthesizedListBlock() })
    }
  }

  /**
   * A parenthesized row in VALUES, using the INSERT_* settings for its parentheses, content,
   * closing, wrap and delimiters.
   */
  class SqlCortegeLikeParenthesizedListBlock : SqlParenthesizedListBlock() {
    /**
     * Children with no role or role NOTHING become elements, so every value in the row is counted.
     */
    override fun determineRole(node: ASTNode) = super.determineRole(node)?.takeIf { it != BlockRole.NOTHING } ?: BlockRole.ELEMENT
    override fun userOpeningSetting() = context.sql.INSERT_OPENING
    override fun userContentSetting() = context.sql.INSERT_CONTENT
    override fun userClosingSetting() = context.sql.INSERT_CLOSING
    override fun userWrapSetting() = context.sql.INSERT_EL_WRAP

    /**
     * INSERT_EL_COMMA of -1 falls back to QUERY_EL_COMMA.
     */
    override fun userDelimiterSetting() =
      if (context.sql.INSERT_EL_COMMA == -1)
        context.sql.QUERY_EL_COMMA
      else
        context.sql.INSERT_EL_COMMA

    override fun userSpaceWithinParentheses() = context.sql.INSERT_SPACE_WITHIN_PARENTHESES
  }

  /**
   * WHERE, HAVING, CONNECT, QUALIFY or START condition list. Its elements are conditions and its
   * delimiters are the primary OR or AND.
   */
  private class WhereSection : WordAndListSection() {
    /**
     * SQL_NO means no primary delimiter has been found, and then nothing is flattened.
     */
    override var delimiterType: SqlTokenType = SqlTokens.SQL_NO

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    override fun whetherSectionToIndent() = true

    /**
     * Lengths of OR and AND, used so leading AND/OR line up under the prefix: WHERE(5) minus
     * AND(3) gives 2.
     */
    override val delimiterLength: Int
      get() = when (delimiterType) {
        SqlTokens.SQL_OR -> 2
        SqlTokens.SQL_AND -> 3
        else -> 1
      }

    /**
     * The delimiter must be known before flattening. Example: "a = 1 AND b = 2 AND c = 3" flattens
     * into three elements and two AND delimiters, while a nested OR expression without AND as a
     * child stays one element.
     */
    override fun adjustNestedNodes() {
      super.adjustNestedNodes()
      determinePrimaryDelimiter()
      if (delimiterType !== SqlTokens.SQL_NO) {
        // merge nested binary expressions joined by the primary delimiter into one list
        flattenNestedNodes {
          SqlCompositeElementTypes.SQL_BINARY_EXPRESSION.contains(it.elementType) && it.hasChildNode(delimiterType)
        }
      }
    }

    // takes the first OR / AND found in the first binary expression
    private fun determinePrimaryDelimiter() {
      // With no binary expression among the nodes, the type stays SQL_NO.
      val conditionNode = nestedNodes.firstOrNull { SqlCompositeElementTypes.SQL_BINARY_EXPRESSION.contains(it.elementType) } ?: return
      for (child in conditionNode.children()) {
        val type = child.elementType
        if (type !== SqlTokens.SQL_OR && type !== SqlTokens.SQL_AND) continue
        delimiterType = type as SqlTokenType
        return
      }
    }

    override fun userElementsLineSetting() = context.sql.WHERE_EL_LINE.change(-1, context.sql.QUERY_EL_LINE)

    override fun userWrapSetting() = context.sql.WHERE_EL_WRAP

    /**
     * WHERE_EL_BOUND plays the role of the comma setting, deciding whether AND/OR lead or trail.
     */
    override fun userCommaSetting() = context.sql.WHERE_EL_BOUND

    private companion object {
      private val patterns: List<FlowPattern> = listSectionPatterns + listOf<FlowPattern>(
        SingletonPattern(1, null, matchElementClass<SqlExpression>(), BlockRole.ELEMENT) { SqlNodeBlock() },
        SingletonPattern(1, null, matchType(SqlTokens.SQL_OR, SqlTokens.SQL_AND), BlockRole.DELIMITER) { SqlNodeBlock() })
    }
  }

  /**
   * A section kept on one line. It never expands, and its gaps get safe spacing except next to
   * comments and error blocks, which keep the parent's spacing.
   */
  private open class OneLineSection: QuerySection() {

    override fun userElementsLineSetting(): Int {
      return 1
    }

    override fun userRequiresExpand(): Boolean {
      return false
    }

    override fun whetherSectionToIndent() = true


    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      fun preserve(b: SqlBlock): Boolean {
        return b is SqlCommentBlock || b is SqlErrorNodeBlock || b is SqlErrorNodeBlock
      }
      if (preserve(block1)) return super.decideSpacing(block1, block2)
      if (preserve(block2)) return super.decideSpacing(block1, block2)
      return context.makeSafeSpacing(false)
    }
  }

  private class LimitSection: OneLineSection()

  /**
   * GROUP BY or ORDER BY list. ASC and DESC are amendments, continuation-indented and optionally
   * aligned.
   */
  private class GroupOrderSection: WordAndListSection()  {
    /**
     * In a union query, ORDER BY is left unindented.
     */
    override fun whetherSectionToIndent(): Boolean {
      if (thisQuery.isUnion) {
        val node = nestedNodes.firstOrNull()
        if (node != null && node.elementType === SqlTokens.SQL_ORDER) {
          return false
        }
      }
      return true
    }

    /**
     * ASC and DESC become amendments, so ORDER_ALIGN_ASC_DESC can tabify them into one column.
     */
    override fun determineRole(node: ASTNode): BlockRole {
      val elementType = node.elementType
      return if (elementType == SqlTokens.SQL_ASC || elementType == SqlTokens.SQL_DESC)
        BlockRole.AMENDMENT
      else
        super.determineRole(node)
    }

    override fun tabifyContent() {
      if (context.sql.ORDER_ALIGN_ASC_DESC) {
        tabify(BlockRole.AMENDMENT)
      }
    }

    override fun userElementsLineSetting() = context.sql.ORDER_EL_LINE.change(-1, context.sql.QUERY_EL_LINE)

    override fun userWrapSetting() = context.sql.ORDER_EL_WRAP

    override fun userCommaSetting() = context.sql.ORDER_EL_COMMA

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      private val patterns: List<FlowPattern> =
        listSectionPatterns + listOf(SingletonPattern(1, null, matchElementClass<SqlExpression>(), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  /**
   * OUTPUT list of column references. It uses the SET section's line, wrap and comma settings.
   */
  private class OutputSection : WordAndListSection() {

    override fun userElementsLineSetting() = context.sql.SET_EL_LINE.change(-1, context.sql.QUERY_EL_LINE)

    override fun userWrapSetting() = context.sql.SET_EL_WRAP

    override fun userCommaSetting() = context.sql.SET_EL_COMMA

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      private val patterns: List<FlowPattern> =
        listSectionPatterns + listOf<FlowPattern>(SimplePattern(0, 1, matchAnyKeyword(), matchAnyKeyword(), false, BlockRole.PREFIX) { SqlNodeBlock() },
                                             SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_COLUMN_REFERENCE), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  /**
   * One-line RETURNING section in which an INTO part is not indented.
   */
  private class ReturningSection : OneLineSection() {

    /**
     * Records only the first block whose primary type is INTO.
     */
    override fun considerBlock(block: SqlBlock) {
      if (block.primaryElementType() === SqlTokens.SQL_INTO && theIntoBlock == null) theIntoBlock = block
    }

    private var theIntoBlock: SqlBlock? = null

    override fun configureFormattingAttributes() {
      super.configureFormattingAttributes()
      if (theIntoBlock != null) theIntoBlock!!.myIndent = NONE_INDENT
    }

    /**
     * Every gap in the section gets safe spacing.
     */
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      return context.makeSafeSpacing(true)
    }
  }

  /**
   * WINDOW list of window definitions. Comma setting 0 sends placement straight to autodetection.
   */
  private class WindowSection : WordAndListSection()  {
    override fun userElementsLineSetting() = -1

    override fun userCommaSetting() = 0

    override fun configureFormattingAttributes() {
      super.configureFormattingAttributes()

      nestedBlocks
    }

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      val patterns: List<FlowPattern> =
        listSectionPatterns + listOf(SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_GENERIC_DEFINITION), BlockRole.ELEMENT) { WindowEntry() })
    }
  }

  /**
   * One window definition: an optional window name as ALIAS1, AS, then a parenthesized body.
   */
  private class WindowEntry : SqlNodeBlock(), SectionElement {

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      val patterns: List<FlowPattern> = listOf<FlowPattern>(
        SingletonPattern(0, 1, matchType(SqlCompositeElementTypes.SQL_WINDOW_REFERENCE), BlockRole.ALIAS1) { SqlNodeBlock() },
        SingletonPattern(1, 2, matchType(SqlTokens.SQL_AS), BlockRole.AS) { SqlNodeBlock() },
        StartStopPattern(2, null, matchType(SqlTokens.SQL_LEFT_PAREN), matchType(SqlTokens.SQL_RIGHT_PAREN), BlockRole.BODY) { SqlNodeBlock() },
        UntilPattern(2, null, matchType(SqlTokens.SQL_LEFT_PAREN), true, BlockRole.NOTHING) { SqlNodeBlock() }
      )
    }
  }

  /**
   * OPTION and flatten clauses, indented but otherwise formatted with defaults.
   */
  private class UnknownSection : QuerySection() {
    override fun whetherSectionToIndent() = true

    override fun userElementsLineSetting() = 0
  }

  private class SetAssignment : SqlNodeBlock()

  /**
   * Common table expression: name, AS, and a parenthesized body that runs to the closing
   * parenthesis.
   */
  private class CTE : SqlNodeBlock() {

    override fun flowPatterns() = patterns

    /**
     * Role counts go to the enclosing flow block, so the list section counts this block's parts.
     */
    override fun countRole(role: BlockRole) {
      val block = parent
      if (block is SqlFlowBlock) block.countRole(role)
    }

    /**
     * AS may wrap normally, so a long name pushes the definition to the next line.
     */
    override fun configureFormattingAttributes() {
      val block = nestedBlocks.find(SqlTokens.SQL_AS)
      block?.myWrap = makeWrap(WrapType.NORMAL)
    }

    companion object {
      val patterns: List<FlowPattern> = listOf<FlowPattern>(
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_IDENTIFIER), BlockRole.ALIAS1) { SqlNodeBlock() },
        SingletonPattern(matchType(SqlTokens.SQL_AS), BlockRole.AS) { SqlNodeBlock() },
        followedBy(
          matchType(SqlTokens.SQL_LEFT_PAREN),
          EndIncElementContinuePattern(setOf(SqlTokens.SQL_RIGHT_PAREN), setOf(), BlockRole.BODY) { SqlNodeBlock() }))
    }
  }

  private class JoinPhrase : SqlPhraseBlock()

  /**
   * One SELECT item. The expression becomes the essence, and the alias before or after it is
   * classified by position.
   */
  private class SelectElement : SqlRangeBlock(), SectionElement {
    internal var essence: SqlBlock? = null
    internal var isAsterisk: Boolean = false

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    /**
     * Any expression child becomes a SelectElementEssence with role BODY, so considerBlock can
     * find it.
     */
    override fun makeBlock(node: ASTNode): SqlBlock {
      if (node is SqlExpression) {
        val essenceBlock = SelectElementEssence()
        essenceBlock.setup(this, node)
        return essenceBlock.withRole(BlockRole.BODY)
      }
      else {
        return super.makeBlock(node)
      }
    }

    override fun considerBlock(block: SqlBlock) {
      super.considerBlock(block)
      if (block is SelectElementEssence) {
        essence = block
        // Once any essence is an asterisk, the flag stays true.
        isAsterisk = isAsterisk || block.isAsterisk
      }
      else if (block is SqlAliasBlock) {
        // an alias before the expression and one after it get different roles
        if (essence == null) {
          block.role = BlockRole.ALIAS1
        }
        else {
          block.role = BlockRole.ALIAS2
        }
      }
    }

    /**
     * Role counts go to the parent flow block.
     */
    override fun countRole(role: BlockRole) {
      (parent as? SqlFlowBlock)?.countRole(role)
    }

    /**
     * A parenthesized subquery essence counts as egyptian only when SUBQUERY_CONTENT is 2.
     */
    override fun isEgyptian(): Boolean {
      val essence = this.essence
      return essence?.primaryElementType() == SqlCompositeElementTypes.SQL_PARENTHESIZED_QUERY_EXPRESSION && context.sql.SUBQUERY_CONTENT == 2
    }

    override fun getDebugNameSuffix(): String? {
      return if (isAsterisk) "*" else null
    }

    private companion object {
      /**
       * Identifiers start with role NOTHING, and considerBlock then sets ALIAS1 or ALIAS2 by
       * position.
       */
      val patterns: List<FlowPattern> = listOf(
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_IDENTIFIER), BlockRole.NOTHING, { SqlAliasBlock() }),
        SingletonPattern(matchType(SqlTokens.SQL_OP_EQ), BlockRole.EQ, { SqlPhraseBlock() }),
        SingletonPattern(matchType(SqlTokens.SQL_AS), BlockRole.AS, { SqlPhraseBlock() }),
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_COLUMN_REFERENCE), BlockRole.BODY, { SelectElementEssence() }),
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_COLUMN_SHORT_REFERENCE), BlockRole.BODY, { SelectElementEssence() }),
        SingletonPattern(matchType(SqlTokens.SQL_COMMA), BlockRole.DELIMITER, { SqlPhraseBlock() })
      )
    }
  }

  /**
   * The expression part of a SELECT item.
   */
  private class SelectElementEssence : SqlNodeBlock() {

    internal val isAsterisk: Boolean
      get() = isSymbol(blockNode, '*')

    /**
     * An asterisk lists no children and so stays a single block. Otherwise the node itself is the
     * only child.
     */
    override fun listTheChildren(): List<ASTNode> {
      return if (isAsterisk) emptyList() else listOf(blockNode)
    }
  }

  private class SelectElementAmendment : SqlNodeBlock()

  /**
   * One FROM item with its joins. Table parts become SecondaryTableElement blocks and join word
   * runs become JoinPhrase delimiters.
   */
  private class PrimaryTableElement : SqlNodeBlock(), SectionElement {
    /**
     * forceWrap1 always wraps the first join when FROM_WRAP_JOIN_1 is set and there is at least
     * one join. forceWrap2 does the same for later joins when FROM_WRAP_JOIN_2 is set and there
     * are at least two.
     */
    val forceWrap1: Boolean
      get() = context.sql.FROM_WRAP_JOIN_1 && countOfJoins >= 1

    val forceWrap2: Boolean
      get() = context.sql.FROM_WRAP_JOIN_2 && countOfJoins >= 2

    /**
     * Egyptian when SUBQUERY_CONTENT is 2 and the first or last table element is egyptian.
     */
    override fun isEgyptian(): Boolean {
      if (context.sql.SUBQUERY_CONTENT != 2) return false
      val first = nestedBlocks.firstOrNull()
      val last = nestedBlocks.lastOrNull()
      if (first is SecondaryTableElement && first.isEgyptian) return true
      if (last is SecondaryTableElement && last.isEgyptian) return true
      return false
    }

    /**
     * Shared by the join phrases. SecondaryTableElement reuses it for ON clauses when
     * FROM_PLACE_ON is 10.
     */
    var joinAlign: Alignment? = null

    val parentSection: FromSection
      get() = parent as FromSection

    /**
     * Counted through countRole, once per DELIMITER, which is once per join phrase.
     */
    var countOfJoins: Int = 0

    /**
     * Parenthesized queries and parenthesized joins are kept as one child instead of being opened
     * up.
     */
    override fun listTheChildren(): List<ASTNode> {
      if (blockNode.elementType == SqlCompositeElementTypes.SQL_PARENTHESIZED_QUERY_EXPRESSION || blockNode.elementType == SqlCompositeElementTypes.SQL_PARENTHESIZED_JOIN_EXPRESSION) return listOf(blockNode)

      return super.listTheChildren()
    }

    override fun whetherToFlatten(node: ASTNode): Boolean {
      return node.elementType === SqlCompositeElementTypes.SQL_JOIN_EXPRESSION
    }

    // splits the flattened join into table elements separated by join phrases
    override fun produceNestedBlocks(nodes: List<ASTNode>) {
      val n = nodes.size
      var p = 0
      while (p < n) {
        // Example: nodes t1, LEFT, JOIN, t2, cond, JOIN, t3 give table t1, phrase LEFT JOIN, table
        // t2 cond, phrase JOIN, table t3.
        val joinWords = nodes.findConsequence(p) { it.elementType in tableJoinWords }
        val tableEnd = if (joinWords != null) joinWords.start else n

        // Join words right at the start produce no empty table element.
        if (p < tableEnd) {
          val tableNodes = nodes.subList(p, tableEnd)
          val elementBlock = SecondaryTableElement()
          elementBlock.setup(this, tableNodes)
          elementBlock.role = BlockRole.ELEMENT
          addNestedBlock(elementBlock)
        }

        if (joinWords == null) {
          break
        }

        val joinWordsNodes = nodes.subList(joinWords.first, joinWords.last + 1)
        val joinBlock = JoinPhrase()
        joinBlock.setup(this, joinWordsNodes)
        joinBlock.role = BlockRole.DELIMITER
        addNestedBlock(joinBlock)

        p = joinWords.last + 1
      }
    }

    /**
     * Only delimiters are counted, and nothing is forwarded to the parent.
     */
    override fun countRole(role: BlockRole) {
      if (role == BlockRole.DELIMITER) {
        countOfJoins++
      }
    }

    /**
     * With that line setting equal to 1, table elements get no indent.
     */
    override fun defaultChildIndent(block: SqlBlock): Indent {
      // FROM_EL_LINE of -1 falls back to QUERY_EL_LINE
      if (block.role == BlockRole.ELEMENT && (if (context.sql.FROM_EL_LINE != -1) context.sql.FROM_EL_LINE else context.sql.QUERY_EL_LINE) == 1) {
        return NONE_INDENT
      }
      return super.defaultChildIndent(block)
    }

    override fun configureFormattingAttributes() {
      // With no joins, this element sets no attributes.
      if (countOfJoins == 0) return

      val s = context.sql
      val w1: Wrap
      val w2: Wrap
      // Equal flags share one wrap: ALWAYS or CHOP_DOWN_IF_LONG. Otherwise, e.g. only
      // FROM_WRAP_JOIN_1 set, the first join always wraps and later ones chop down.
      if (forceWrap1 == forceWrap2) {
        w1 = makeWrap(if (forceWrap1) WrapType.ALWAYS else WrapType.CHOP_DOWN_IF_LONG)!!
        w2 = w1
      }
      else {
        w1 = makeWrap(if (forceWrap1) WrapType.ALWAYS else WrapType.NORMAL)!!
        w2 = makeWrap(if (forceWrap2) WrapType.ALWAYS else WrapType.CHOP_DOWN_IF_LONG)!!
      }

      // With FROM_ONLY_JOIN_INDENT set and a single FROM element, value 1 gives a normal indent
      // and 2 none. In every other case FROM_INDENT_JOIN chooses a relative normal indent or zero
      // spaces.
      val unindentJoins = s.FROM_ONLY_JOIN_INDENT > -1 && parentSection.countOfElements == 1
      val i = if (unindentJoins && s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT
      else if (unindentJoins && s.FROM_ONLY_JOIN_INDENT == 2) NONE_INDENT
      else if (s.FROM_INDENT_JOIN) Indent.getNormalIndent(true) else Indent.getSpaceIndent(0, true)
      // Join phrases align only when elements align and joins are not unindented.
      joinAlign = if (s.QUERY_ALIGN_ELEMENTS && !unindentJoins) makeLeftAlignment() else null

      for ((index, joinPhrase) in nestedBlocks.filter(BlockRole.DELIMITER).withIndex()) {
        if (index == 0) joinPhrase.myWrap = w1
        if (index >= 1) joinPhrase.myWrap = w2
        joinPhrase.myIndent = i
        joinPhrase.myAlign = joinAlign
      }

      // Table parts after the first, i.e. the joined tables, share one column alignment.
      if (s.FROM_ALIGN_JOIN_TABLES) {
        val tableAlign = makeLeftAlignmentBS()
        for (it in nestedBlocks.filter(BlockRole.ELEMENT).skip(1)) {
          it.myAlign = tableAlign
        }
      }
    }

    override fun userRequiresExpand(): Boolean {
      return forceWrap1 || forceWrap2
    }
  }

  /**
   * A table part between join phrases: a body, an optional AS and alias, and ON or USING
   * conditions as amendments.
   */
  private class SecondaryTableElement : SqlRangeBlock() {
    var body: SqlBlock? = null
    var hasCondition: Boolean = false

    override fun adjustNestedNodes() {
      flattenNestedNodes { it.elementType == SqlCompositeElementTypes.SQL_JOIN_EXPRESSION }
    }

    protected override fun flowPatterns(): List<FlowPattern> = patterns

    /**
     * AS, identifier aliases, conditions and periods get fixed roles. Any other child with no role
     * or role ELEMENT becomes the BODY.
     */
    override fun determineRole(node: ASTNode): BlockRole {
      val type = node.elementType

      if (type == SQL_AS) return BlockRole.AS
      if (type == SqlCompositeElementTypes.SQL_IDENTIFIER) return BlockRole.ALIAS2
      if (type == SqlCompositeElementTypes.SQL_JOIN_CONDITION_CLAUSE || type == SqlCompositeElementTypes.SQL_USING_CLAUSE) return BlockRole.AMENDMENT
      if (type == SQL_PERIOD) return BlockRole.NOTHING

      var role = super.determineRole(node)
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

    /**
     * FROM_PLACE_ON 10, 11 and 12 give no indent unless FROM_ONLY_JOIN_INDENT is 1. 20 gives a
     * relative zero indent, 21 a relative normal indent, and any other value reuses this block's
     * own indent. Only 10 aligns the condition with the join phrases.
     */
    override fun configureFormattingAttributes() {
      val s = context.sql
      for (block in nestedBlocks.filter(BlockRole.AMENDMENT)) {
        block.myWrap = makeWrap(if (s.FROM_WRAP_ON) WrapType.ALWAYS else WrapType.NORMAL)
        block.myIndent = when (s.FROM_PLACE_ON) {
          10 -> if (s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT else NONE_INDENT
          11 -> if (s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT else NONE_INDENT
          12 -> if (s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT else NONE_INDENT
          20 -> Indent.getSpaceIndent(0, true)
          21 -> Indent.getNormalIndent(true)
          else -> myIndent
        }

        block.myAlign = when (s.FROM_PLACE_ON) {
          10 -> (this.parent as? PrimaryTableElement)?.joinAlign
          else -> null
        }
      }
    }

    /**
     * Expands when a join condition exists and FROM_WRAP_ON is set.
     */
    public override fun userRequiresExpand(): Boolean = hasCondition && context.sql.FROM_WRAP_ON

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      val t1 = block1.role
      val t2 = block2.role

      // An alias never moves to its own line after the table or AS.
      if ((t1 == BlockRole.BODY || t1 == BlockRole.AS) && (t2 == BlockRole.ALIAS2)) {
        return context.makeSpace(keepLB = false)
      }

      return super.decideSpacing(block1, block2)
    }

    /**
     * Egyptian when the body is a parenthesized subquery and SUBQUERY_CONTENT is 2.
     */
    internal val isEgyptian: Boolean get() = body is SqlParenthesizedSubqueryBlock && context.sql.SUBQUERY_CONTENT == 2

    private companion object {
      /**
       * Parenthesized subqueries, delimited token pairs matched by type name, join conditions, and
       * parenthesized joins, which stay plain when empty and are structured when not.
       */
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
          if (!(t === SQL_LEFT_PAREN || t === SQL_RIGHT_PAREN || WS_OR_COMMENTS.contains(t) || c is PsiErrorElement)) {
            return false
          }
          c = c.getTreeNext()
        }
        return true
      }

      private fun notEmptyPar(node: ASTNode): Boolean = !emptyPar(node)
    }
  }

  /**
   * Parenthesized join with nested tables, joins and conditions. The spacing just inside the
   * parentheses follows SUBQUERY_PAR_SPACE_INSIDE.
   */
  internal class ParenthesizedJoinTableExpression : SqlRangeBlock() {
    private var openingBlock: SqlSymbol? = null
    private var closingBlock: SqlSymbol? = null

    protected override fun flowPatterns(): List<FlowPattern> = patterns

    /**
     * Only the first opening and first closing parenthesis are kept, and decideSpacing compares
     * against them.
     */
    override fun considerBlock(block: SqlBlock) {
      when (block.role) {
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

  /**
   * ON or USING clause. Its keyword gets an indent from FROM_PLACE_ON: 10 none, 11 normal, 12
   * continuation, any other none.
   */
  internal class JoinCondition : SqlNodeBlock() {
    var keyBlock: SqlBlock? = null

    override fun determineRole(node: ASTNode): BlockRole {
      val t = node.elementType
      if (t === SQL_ON || t === SQL_USING) return BlockRole.PREFIX

      return BlockRole.NOTHING
    }

    override fun considerBlock(block: SqlBlock) {
      if (block.role == BlockRole.PREFIX && keyBlock == null) {
        keyBlock = block
      }
    }

    /**
     * Wrap and alignment are cleared on the keyword, since SecondaryTableElement sets them on the
     * whole clause.
     */
    override fun configureFormattingAttributes() {
      val keyBlock = keyBlock
      if (keyBlock != null) {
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

  /**
   * Condition that counts as egyptian when a parenthesized subquery sits at its start or end.
   */
  private class PredicateElement : SqlRangeBlock(), SectionElement {
    override fun isEgyptian(): Boolean {
      if (context.sql.SUBQUERY_CONTENT != 2) return false

      val b1 = nestedBlocks.firstOrNull()
      val b2 = nestedBlocks.lastOrNull()
      if (blockIsEgyptian(b1)) return true

      // The last block is checked only when it differs from the first.
      return (b1 !== b2) && blockIsEgyptian(b2)
    }

    private fun blockIsEgyptian(b: SqlBlock?): Boolean {
      if (b == null) return false
      // Looks through binary expressions, testing their first and last blocks recursively.
      return b is SqlParenthesizedSubqueryBlock ||
             (b is SqlBinaryExpressionBlock && (blockIsEgyptian(b.getFirstNestedSqlBlock()) || blockIsEgyptian(b.getLastNestedSqlBlock())))
    }
  }

  // Sets of node and token types that mark query sections, unions and joins,
  // and the lists of flow patterns used to split a query into blocks.
  companion object {

    /**
     * Wrapper nodes whose children take part in section matching directly.
     */
    private val nodesToFlatten: Set<IElementType> = setOf(
      SQL_INSERT_DML_INSTRUCTION,
      SQL_UPDATE_DML_INSTRUCTION,
      SQL_DELETE_DML_INSTRUCTION,
      SQL_DML_INSTRUCTION,
      SQL_VALUES_EXPRESSION,
      SQL_SET_CLAUSE,
      SQL_QUERY_EXPRESSION,
      SQL_WITH_QUERY_EXPRESSION,
      SQL_WITH_CLAUSE,
      SQL_SELECT_CLAUSE,
      SQL_SELECT_INTO_CLAUSE,
      SQL_SELECT_INTO_NEW_TABLE_CLAUSE,
      SQL_TABLE_EXPRESSION,
      SQL_TABLE_COLUMNS_LIST,
      SQL_REFERENCE_LIST,
      SQL_FROM_CLAUSE,
      SQL_WHERE_CLAUSE,
      SQL_HIERARCHICAL_QUERY_CLAUSE,
      SQL_GROUP_BY_CLAUSE,
      SQL_HAVING_CLAUSE,
      SQL_QUALIFY_CLAUSE,
      SQL_UNION_EXPRESSION,
      SQL_ORDER_BY_CLAUSE,
      SQL_OFFSET_CLAUSE,
      SQL_LIMIT_CLAUSE,
      SQL_CONFLICT_ACTION_CLAUSE,
      SQL_CLAUSE
    )

    /**
     * True for a non-empty leaf or any listed wrapper. && binds before ||, so an empty leaf is
     * flattened only if its type is listed.
     */
    fun shouldFlatten(node: ASTNode): Boolean = node.firstChildNode == null && node.textLength != 0 || node.elementType in nodesToFlatten


    /**
     * Words and clauses that start a section, and so end the previous one.
     */
    private val sectionMarkers: Set<IElementType> = setOf(
      SQL_INSERT, SQL_REPLACE, SQL_INTO, SQL_ON, SQL_UPDATE, SQL_DELETE, SQL_SET, SQL_VALUES,
      SQL_WITH, SQL_SELECT, SQL_FROM, SQL_WHERE, SQL_START, SQL_CONNECT, SQL_GROUP, SQL_HAVING, SQL_QUALIFY,
      SQL_UNION, SQL_INTERSECT, SQL_MINUS, SQL_EXCEPT, SQL_ORDER, SQL_OPTION, SQL_RETURNING_CLAUSE,
      SQL_OFFSET, SQL_OFFSET_CLAUSE, SQL_LIMIT, SQL_LIMIT_CLAUSE, SQL_LIMIT_OFFSET_CLAUSE,
      SQL_WINDOW_CLAUSE, SQL_QUERY_FLATTEN_CLAUSE
    )

    /**
     * A run of these words between tables forms one join phrase.
     */
    internal val tableJoinWords: Set<IElementType> = setOf(SQL_NATURAL, SQL_LEFT, SQL_RIGHT, SQL_FULL, SQL_INNER, SQL_OUTER, SQL_CROSS,
                                                           SQL_LOOP, SQL_HASH, SQL_MERGE, SQL_REMOTE,
                                                           SQL_LOOP, SQL_REDUCE, SQL_REPLICATE, SQL_REDISTRIBUTE, SQL_ARRAY,
                                                           SQL_APPLY, SQL_JOIN, SQL_LATERAL)

    private val unionStartWords: Set<IElementType> = setOf(SQL_UNION, SQL_INTERSECT, SQL_MINUS, SQL_EXCEPT)
    /**
     * The union pattern starts at a union word, and its end matcher also accepts ALL, as in UNION
     * ALL.
     */
    private val unionGluedWords = unionStartWords + SQL_ALL

    /**
     * LIMIT and OFFSET do not end a limit section, so "LIMIT 10 OFFSET 5" stays in one
     * LimitSection.
     */
    private val limitStopMarker = sectionMarkers - setOf(SQL_OFFSET, SQL_LIMIT)


    /**
     * ON ends only at markers other than ON, UPDATE and SET. START ignores WITH so "START WITH"
     * stays one section. RETURNING clauses are split by the text of their first leaf, compared
     * ignoring case.
     */
    private val commonPatterns: List<FlowPattern> = listOf(
      StartUntilPattern(startPattern = matchType(SQL_INTO), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { InsertSection() },
      StartUntilPattern(startPattern = matchType(SQL_ON),
                        endPattern = matchType(sectionMarkers - setOf(SQL_ON, SQL_UPDATE, SQL_SET)), role = BlockRole.ELEMENT) { OnSection() },

      StartUntilPattern(startPattern = matchType(SQL_UPDATE), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { UpdateSection() },
      StartUntilPattern(startPattern = matchType(SQL_DELETE), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { DeleteSection() },
      StartUntilPattern(startPattern = matchType(SQL_SET), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SetSection() },
      StartUntilPattern(startPattern = matchType(SQL_VALUES), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { ValuesSection() },
      StartUntilPattern(startPattern = matchType(SQL_WITH), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { WithSection() },
      StartUntilPattern(startPattern = matchType(SQL_SELECT), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { SelectSection() },
      StartUntilPattern(startPattern = matchType(SQL_FROM), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { FromSection() },
      StartUntilPattern(startPattern = matchType(SQL_WHERE, SQL_HAVING, SQL_CONNECT, SQL_QUALIFY),
                        endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { WhereSection() },
      StartUntilPattern(startPattern = matchType(SQL_START), endPattern = matchType(sectionMarkers - SQL_WITH), role = BlockRole.ELEMENT) { WhereSection() },
      StartUntilPattern(startPattern = matchType(SQL_GROUP, SQL_ORDER), endPattern = matchType(sectionMarkers),
                        role = BlockRole.ELEMENT) { GroupOrderSection() },
      StartUntilPattern(startPattern = matchType(SQL_OFFSET, SQL_LIMIT), endPattern = matchType(limitStopMarker),
                        role = BlockRole.ELEMENT) { LimitSection() },
      SimplePattern(startPattern = matchType(unionStartWords), endPattern = matchType(unionGluedWords), role = BlockRole.ELEMENT) { UnionSection() },
      StartUntilPattern(startPattern = matchType(SQL_OPTION), endPattern = matchType(sectionMarkers), role = BlockRole.ELEMENT) { UnknownSection() },

      SingletonExpandPattern(pattern = matchType(SQL_OFFSET_CLAUSE, SQL_LIMIT_CLAUSE, SQL_LIMIT_OFFSET_CLAUSE),
                             role = BlockRole.ELEMENT) { LimitSection() },
      SingletonExpandPattern(pattern = matchTypeWhen(SQL_RETURNING_CLAUSE, "first leaf is RETURNING", { node ->
        TreeUtil.findFirstLeaf(node)?.text.equals("RETURNING", ignoreCase = true)
      }), role = BlockRole.ELEMENT) { ReturningSection() },
      SingletonExpandPattern(pattern = matchTypeWhen(SQL_RETURNING_CLAUSE, "first leaf is OUTPUT", { node ->
        TreeUtil.findFirstLeaf(node)?.text.equals("OUTPUT", ignoreCase = true)
      }), role = BlockRole.ELEMENT) { OutputSection() },

      // fallback for RETURNING clauses not matched above
      SingletonExpandPattern(pattern = matchType(SQL_RETURNING_CLAUSE), role = BlockRole.ELEMENT) { ReturningSection() },
      SingletonExpandPattern(pattern = matchType(SQL_QUERY_FLATTEN_CLAUSE), role = BlockRole.ELEMENT) { UnknownSection() },
      SingletonExpandPattern(pattern = matchType(SQL_WINDOW_CLAUSE), role = BlockRole.ELEMENT) { WindowSection() }
    )

    /**
     * INSERT does not end at INTO, so "INSERT INTO t" forms one section.
     */
    private val insertIntoTogetherPatterns = commonPatterns + listOf(
      StartUntilPattern(startPattern = matchType(SQL_INSERT, SQL_REPLACE), endPattern = matchType(sectionMarkers - SQL_INTO),
                        role = BlockRole.ELEMENT) { InsertSection() }
    )

    /**
     * INSERT ends at INTO, so INTO opens its own InsertSection and decideSpacing places it.
     */
    private val insertIntoSeparatedPatterns = commonPatterns + listOf(
      StartUntilPattern(startPattern = matchType(SQL_INSERT, SQL_REPLACE), endPattern = matchType(sectionMarkers),
                        role = BlockRole.ELEMENT) { InsertSection() }
    )

    /**
     * PERFORM is handled like SELECT.
     */
    private val postgresQueryPatterns: List<FlowPattern> = commonPatterns + listOf(
      StartUntilPattern(startPattern = matchType(SQL_PERFORM), endPattern = matchType(sectionMarkers),
                        role = BlockRole.ELEMENT) { SelectSection() }
    )
  }
}
