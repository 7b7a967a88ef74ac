package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiUtilCore
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlTokenType
import com.intellij.sql.psi.SqlTokens
import com.intellij.util.ObjectUtils
import com.intellij.util.containers.ContainerUtil
import java.util.Objects

class SqlQueryBlock: SqlNodeBlock() {
  private var isUnion: Boolean = false

  override fun considerBlock(block: SqlBlock) {
    if (block.role != BlockRole.NESTED_QUERY) return
    val node = (block as? SqlElementBlock<*>)?.node
    if (node == null) return

    // A nested query whose first child is UNION marks the whole query as a union and gets no
    // line-break settings; this flag later switches children to a plain list and SELECT to the
    // NAME role.
    if (node.firstChildNode.elementType === UNION_KEYWORD) {
      isUnion = true
      return
    }

    // A bare SELECT keyword block gets no line-break settings.
    if (node.elementType === SELECT_KEYWORD) return
    // Inside other nested queries, only an argument list the user wrote on one line is forced to
    // stay unbroken (FORCE_OFF); every other expression, list or query gets BREAK_OFF.
    SqlUtil.visitNewExpressionsAndListsAndQueries(node) { listener, _ ->
      val element = listener.element
      val parentType = PsiUtilCore.getElementType(element)

      if (SQL_ARGLIST === parentType && !SqlFormattingModelFun.hasLineBreak(element)) FORCE_OFF else BREAK_OFF
    }
  }

  fun isUnion(): Boolean {
    return isUnion
  }

  override fun buildChildren(): List<SqlBlock> {
    val tree = myNode.getChildren(null)

    // A query made only of an options list becomes a single OptionsSection block. It is registered
    // as an indenting composite only when the node has no syntax error.
    if (tree.size == 1) {
      val childNode = tree[0]
      if (childNode.elementType === OPTIONS_LIST) {
        val result = ContainerUtil.createMaybeSingletonList(SqlBlockFactory.create(childNode, subBlock(context, OptionsSection.intended)))
        if (!hasSyntaxError(myNode)) {
          context.ruler.addIndentingComposite(result.iterator().next())
        }

        return result
      }
    }

    if (isUnion) {
      return SqlPlainListBlock.create(context, myNode)
    }
    return super.buildChildren()
  }

  override fun getSubBlockLocationHint(node: ASTNode): SubBlockLocationHint? {
    val elementType = node.elementType
    // A left paren gets the default hint when its parent sits directly in a union section, that
    // parent has no SELECT keyword child, and the union has no ALL or DISTINCT.
    if (elementType === LEFT_PAREN &&
        node.treeParent.treeParent.elementType === UNION_SECTION &&
        node.treeParent.getChildren(TokenSet.create(SELECT_KEYWORD)).size == 0 &&
        node.treeParent.treeParent.getChildren(TokenSet.create(ALL, DISTINCT)).size === 0) {
      return SubBlockLocationHint.def(node)
    }

    var result: SubBlockLocationHint? = null

    if (elementType === SELECT_KEYWORD) {
      result = makeParentHint(node, QuerySection.defaultKeywordPosition)
      // In a union, SELECT takes the NAME role instead of the default keyword role.
      if (isUnion) {
        result = result.setRole(BlockRole.NAME)
      }
    }
    else if (elementType === FROM_KEYWORD || elementType === LATERAL_KEYWORD) {
      result = makePrev(node, FromTableDeclarationSection.sectionAlignmentHint, null)
    }
    else if (elementType === WHERE_SECTION) {
      result = SubBlockLocationHint.defPrepend(WhereSection::class.java)
    }
    else if (elementType === HAVING_SECTION) {
      result = SubBlockLocationHint.defPrepend(HavingSection::class.java)
    }
    else if (elementType === AGGREGATE_SECTION) {
      result = makeParentHint(node, GroupOrderSection::class.java, null)
    }
    else if (elementType === WINDOW_SECTION) {
      result = SubBlockLocationHint.def(node.psi, WindowSection::class.java)

    }
    else if (elementType === FQ_INTO_SECTION) {
      result = SubBlockLocationHint.defPrepend(node.psi, IntoSection::class.java, QuerySection.defaultKeywordPosition)
    }
    else if (elementType === SELECT_SECTION) {
      result = SubBlockLocationHint.defPrepend(node.psi, SelectResultSection::class.java, QuerySection.defaultKeywordPosition)
    }
    else if (elementType === LIMIT_SECTION) {
      result = SubBlockLocationHint.def(node.psi, LimitSection::class.java, QuerySection.defaultKeywordPosition)
    }
    else if (elementType === ORDER_SECTION) {
      result = SubBlockLocationHint.def(node.psi, GroupOrderSection::class.java)
    }
    if (result != null) {
      return result
    }
    return null
  }

  private abstract class QuerySection : SqlRangeBlock() {
    override fun preserveUserLineBreaks() = true

    override fun whetherSectionToIndent() = false

    override fun requiresBreakAfter() = false

    abstract fun userElementsLineSetting(): Int

    override fun userRequiresExpand(): Boolean {
      return context.sql.QUERY_EL_EXPAND
    }

    override fun decideListSpacing(block1: SqlBlock?, block2: SqlBlock?): Spacing {
      return context.makeSpace()
    }

    override fun alignNestedWords(): Boolean {
      return false
    }

    companion object {

      // for flows, default one/line is used on level 1
      // for sections, we use other default on level 1
      // keep this in mind if you modify any settings in the form
      val defaultKeywordPosition = QueryKeywordFlow::class.java

      val headAlignmentHint: SubBlockLocationHint = SubBlockLocationHint.defPrepend(QueryHeadSection::class.java)
    }
  }

  private abstract class WordAndListSection : QuerySection()  {
    private var delimiter: IElementType? = null
    private var whetherIndent: Boolean? = null

    /**
     * Looks only at the blocks after the left paren found by searchLeftParen, excluding the paren
     * itself. Unless one of them is a SqlDerivedFieldBlock, it returns before delimiter statistics
     * are switched and before super runs.
     */
    override fun postprocessBlocks(aBlocks: MutableList<SqlBlock>) {
      val range = searchLeftParen(aBlocks)
      if (range == null) return

      val blocks = aBlocks.subList(range.fromIndex + 1, range.toIndex)
      var i = blocks.toArray()

      val index = i.indexOfFirst {
        it is SqlDerivedFieldBlock
      }
      if (index == -1) return

      switchStatisticsOnRole(BlockRole.DELIMITER, blocks)
      super.postprocessBlocks(aBlocks)
    }

    /**
     * The first comma or AND among the adjusted anchor's nested blocks wins. If there is none, or
     * no nested-subtree element exists, delimiter stays null.
     */
    fun determineDelimiter() {
      var anchor: SqlBlock? = findElement(myNodeBlocks!!) { anchor ->
        anchor.role == BlockRole.ELEMENT && anchor is SqlNestedSubtreeBlock
      }
      anchor = (anchor as? SqlNestedSubtreeBlock)?.findElementByAdjusted() ?: return

      for (block in (anchor as SqlNestedSubtreeBlock).nestedBlocks) {
        val type = SqlFormattingModelFun.primaryElementType(block)
        if (type === SqlTokens.SQL_COMMA) {
          delimiter = type
          break
        } else if (type === SqlTokens.SQL_AND) {
          delimiter = type
          break
        }
      }
    }

    protected open val delimiterType: SqlTokenType
      get() = SqlTokens.SQL_COMMA

    open fun userDelimiterSetting(): Int {
      return context.sql.QUERY_EL_BOUND
    }

    override fun userElementsLineSetting() = 1

    /**
     * Each role gets its own alignment key, built from alignStamp plus a pair of numbers. The
     * delimiter key includes delimiterLength, so a WHERE split on AND (3) never shares a column
     * with one split on OR (2). These roles need a non-null gridAlignment.
     */
    override fun getWordAlign(block: SqlBlock, gridAlignment: SqlBlock?): Alignment? {
      val role = getRole(block)
      when (role) {
        BlockRole.DELIMITER -> return gridAlignment!!.getAlignment(Objects.hash(alignStamp, 0, delimiterLength), maxLeftOffset)
        BlockRole.PARAMETER -> return gridAlignment!!.getAlignment(Objects.hash(alignStamp, 1, 1), maxLeftOffset)
        BlockRole.ALIAS -> return gridAlignment!!.getAlignment(Objects.hash(alignStamp, 1, 2), maxLeftOffset)
        BlockRole.VALUE -> return gridAlignment!!.getAlignment(Objects.hash(alignStamp, 2, 1), maxLeftOffset)
        else -> return null
      }
    }

    override fun getGridAlignment(block: SqlBlock): SqlBlock {
      if (this.adjusted) block.adjustNestedNodes()
      return AlignmentExaminor.process(this, LEVEL)
    }

    override fun getElementWrapSetting(): Int {
      return WrapType.ALWAYS
    }

    override fun getElementSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      // STARS blocks and anything after a delimiter always get makeSpace, whatever the list
      // settings say.
      if (block1.role === BlockRole.STARS || block2.role === BlockRole.STARS) {
        return context.makeSpace()
      }
      if (block1.role === BlockRole.DELIMITER) {
        return context.makeSpace()
      }

      return super.getElementSpacing(block1, block2)
    }

    override fun isList(): Boolean {
      return true
    }

    protected open val delimiterLength: Int
      get() = 1

    /**
     * The section must sit two levels below a SqlQueryBlock; any other tree shape throws here.
     */
    internal val thisQuery: SqlQueryBlock
      get() = ObjectUtils.assertNotNull(this.parent!!.parent as SqlQueryBlock)

    companion object {

      // The first pattern names a leading keyword that is followed by a left paren and turns that
      // subtree into a plain list. The second marks everything from state 1 up to a left paren as
      // NOTHING and dismisses the list.
      val commonPatterns: List<FlowPattern> = listOf(
        SimplePattern(0, 1, matchAnyKeyword(), matchType(LEFT_PAREN), true, BlockRole.NAME, SqlNestedSubtreeBlock::switchToPlainList),
        UntilPattern(1, null, matchType(LEFT_PAREN), BlockRole.NOTHING, SqlNestedSubtreeBlock::dismissList)
      )
    }

    class OrderEntry : SqlNodeBlock(), SectionElement {
      override fun requiresBreakAfter(): Boolean {
        return context.sql.ORDER_ALIGN_ASC_DESC
      }

      override fun flowPatterns(): List<FlowPattern> {
        return listOf(
          SimplePattern(matchType(SQL_ASC), BlockRole.AMENDMENT, SqlOneLineBlock.plainFlowIntented),
          SimplePattern(matchType(SQL_DESC), BlockRole.AMENDMENT, SqlOneLineBlock.plainFlowIntented)
        )
      }

      /**
       * When an ASC/DESC amendment belongs to this entry, the ordered element inherits this
       * entry's height and resolved flags and is placed before the amendment (order 1 vs 2). The
       * entry then clears its own flags, so the pair is resolved at element level.
       */
      override fun considerBlock(block: SqlBlock) {
        super.considerBlock(block)
        if (block.role === BlockRole.AMENDMENT && block.parent == this) {
          val order = findElement(getNestedBlocks(), SqlRole.IS_ELEMENT)
          if (order != null) {
            order.height = height
            order.resolvedAbove = resolvedAbove
            order.resolvedUnder = resolvedUnder
            block.order = 2
            order.order = 1
            resolvedAbove = false
            resolvedUnder = false
          }
        }
      }
    }

    class EgyptianBlock private constructor(node: ASTNode) : SqlNodeBlock(node), SectionElement {
      override fun flowPatterns() = listOf(SimplePattern(matchAnyKeyword(), BlockRole.NAME, plainFlowIntented))
    }
  }

  private class WhereSection : WordAndListSection() {
    /**
     * SQL_NO means no primary delimiter yet; determinePrimaryDelimiter replaces it with OR or AND.
     */
    override var delimiterType: SqlTokenType = SqlTokens.SQL_NO

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    override fun whetherSectionToIndent() = true

    /**
     * These match the keyword lengths, "OR" being 2 and "AND" 3, and feed the delimiter alignment
     * key.
     */
    override val delimiterLength: Int
      get() = when (delimiterType) {
        SqlTokens.SQL_OR -> 2
        SqlTokens.SQL_AND -> 3
        else -> 1
      }

    /**
     * The delimiter must be known before flattening, because the predicate tests each binary
     * expression for that token. For example, a AND b AND c, nested as (a AND b) AND c, becomes
     * one list a, AND, b, AND, c. With SQL_NO nothing is flattened.
     */
    override fun adjustNestedNodes() {
      super.adjustNestedNodes()
      determinePrimaryDelimiter()
      if (delimiterType !== SqlTokens.SQL_NO) {
        // merge nested binary expressions joined by the primary delimiter into one list
        flattenNestedNodes {
          SqlCompositeElementTypes.SQL_BINARY_EXPRESSION.contains(it.elementType) && SqlUtilFun.hasChildNode(it, delimiterType)
        }
      }
    }

    // takes the first OR / AND found in the first binary expression
    private fun determinePrimaryDelimiter() {
      // If no nested node is a binary expression, the delimiter stays SQL_NO.
      val conditionNode = nestedNodes.firstOrNull { SqlCompositeElementTypes.SQL_BINARY_EXPRESSION.contains(it.elementType) } ?: return
      for (child in SqlUtilFun.children(conditionNode)) {
        val type = child.elementType
        if (type !== SqlTokens.SQL_OR && type !== SqlTokens.SQL_AND) continue
        delimiterType = type as SqlTokenType
        return
      }
    }

    override fun userElementsLineSetting() = context.sql.WHERE_EL_LINE.change(-1, context.sql.QUERY_EL_LINE)

    override fun userWrapSetting() = context.sql.WHERE_EL_WRAP

    override fun userCommaSetting() = context.sql.WHERE_EL_BOUND

    private companion object {
      private val patterns: List<FlowPattern> = commonPatterns + listOf<FlowPattern>(
        SingletonPattern(1, null, matchElementClass<SqlExpression>(), BlockRole.ELEMENT) { SqlNodeBlock() },
        SingletonPattern(1, null, matchType(SqlTokens.SQL_OR, SqlTokens.SQL_AND), BlockRole.DELIMITER) { SqlNodeBlock() })
    }
  }

  /**
   * One element per line, never expanded, and user line breaks are dropped.
   */
  private open class OneLineSection: QuerySection() {

    override fun userElementsLineSetting(): Int {
      return 1
    }

    override fun userRequiresExpand(): Boolean {
      return false
    }

    override fun whetherSectionToIndent() = true

    override fun preserveUserLineBreaks() = false

    /**
     * Comments and error blocks keep the inherited spacing; every other pair gets
     * makeSafeSpacing(false).
     */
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

  private class GroupOrderSection: WordAndListSection()  {
    /**
     * In a union, a section starting with ORDER is not indented; every other group/order section
     * is.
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
     * ASC and DESC become AMENDMENT so tabifyContent can align them when ORDER_ALIGN_ASC_DESC is
     * set.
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
        commonPatterns + listOf(SingletonPattern(1, null, matchElementClass<SqlExpression>(), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  private class OutputSection : WordAndListSection() {

    override fun userElementsLineSetting() = context.sql.SET_EL_LINE.change(-1, context.sql.QUERY_EL_LINE)

    override fun userWrapSetting() = context.sql.SET_EL_WRAP

    override fun userCommaSetting() = context.sql.SET_EL_COMMA

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      private val patterns: List<FlowPattern> =
        commonPatterns + listOf<FlowPattern>(SimplePattern(0, 1, matchAnyKeyword(), matchAnyKeyword(), false, BlockRole.PREFIX) { SqlNodeBlock() },
                                             SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_COLUMN_REFERENCE), BlockRole.ELEMENT) { SqlNodeBlock() })
    }
  }

  private class ReturningSection : OneLineSection() {

    /**
     * Only the first INTO block is remembered; later ones are ignored.
     */
    override fun considerBlock(block: SqlBlock) {
      if (SqlFormattingModelFun.primaryElementType(block) === SqlTokens.SQL_INTO && theIntoBlock == null) theIntoBlock = block
    }

    private var theIntoBlock: SqlBlock? = null

    override fun configureFormattingAttributes() {
      super.configureFormattingAttributes()
      // Runs after super so the NONE_INDENT set here is not overwritten by the base configuration.
      if (theIntoBlock != null) theIntoBlock!!.myIndent = NONE_INDENT
    }

    /**
     * All pairs, comments included, get makeSafeSpacing(true).
     */
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      return context.makeSafeSpacing(true)
    }
  }

  private class WindowSection : WordAndListSection()  {
    override fun userElementsLineSetting() = -1

    override fun userDelimiterSetting() = 0

    override fun configureFormattingAttributes() {
      super.configureFormattingAttributes()

      nestedBlocks
    }

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      val patterns: List<FlowPattern> =
        commonPatterns + listOf(SingletonPattern(1, null, matchType(SqlCompositeElementTypes.SQL_GENERIC_DEFINITION), BlockRole.ELEMENT) { WindowEntry() })
    }
  }

  private class WindowEntry : SqlNodeBlock(), SectionElement {

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

    private companion object {
      /**
       * Window name as ALIAS1, then AS, then the parenthesised definition as BODY; from state 2
       * on, anything up to a left paren is NOTHING.
       */
      val patterns: List<FlowPattern> = listOf<FlowPattern>(
        SingletonPattern(0, 1, matchType(SqlCompositeElementTypes.SQL_WINDOW_REFERENCE), BlockRole.ALIAS1) { SqlNodeBlock() },
        SingletonPattern(1, 2, matchType(SqlTokens.SQL_AS), BlockRole.AS) { SqlNodeBlock() },
        StartStopPattern(2, null, matchType(SqlTokens.SQL_LEFT_PAREN), matchType(SqlTokens.SQL_RIGHT_PAREN), BlockRole.BODY) { SqlNodeBlock() },
        UntilPattern(2, null, matchType(SqlTokens.SQL_LEFT_PAREN), true, BlockRole.NOTHING) { SqlNodeBlock() }
      )
    }
  }

  private class UnknownSection : QuerySection() {
    override fun whetherSectionToIndent() = true

    override fun userElementsLineSetting() = 0
  }

  private class UnionSection : QuerySection() {
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing {
      return context.makeSpace()
    }

    override fun userElementsLineSetting() = 0
  }

  private interface SectionElement {
    fun isEgyptian() = false
  }

  private class SetAssignment : SqlNodeBlock()

  private class CTE : SqlNodeBlock() {

    override fun flowPatterns() = patterns

    /**
     * Role counts are forwarded to the parent flow block; if the parent is not a SqlFlowBlock, the
     * count is dropped.
     */
    override fun countRole(role: BlockRole) {
      val block = parent
      if (block is SqlFlowBlock) block.countRole(role)
    }

    override fun configureFormattingAttributes() {
      val block = SqlFormattingModelFun.find(nestedBlocks, SqlTokens.SQL_AS)
      // Only the AS block gets a NORMAL wrap here; if there is no AS, nothing is set.
      block?.myWrap = makeWrap(WrapType.NORMAL)
    }

    companion object {
      /**
       * CTE name, AS, then everything from the left paren through the matching right paren as
       * BODY.
       */
      val patterns: List<FlowPattern> = listOf<FlowPattern>(
        SingletonPattern(matchType(SqlCompositeElementTypes.SQL_IDENTIFIER), BlockRole.ALIAS1) { SqlNodeBlock() },
        SingletonPattern(matchType(SqlTokens.SQL_AS), BlockRole.AS) { SqlNodeBlock() },
        followedBy(
          matchType(SqlTokens.SQL_LEFT_PAREN),
          EndIncElementContinuePattern(setOf(SqlTokens.SQL_RIGHT_PAREN), setOf(), BlockRole.BODY) { SqlNodeBlock() }))
    }
  }

  companion object

}
