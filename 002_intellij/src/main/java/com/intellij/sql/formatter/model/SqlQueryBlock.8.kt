package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.isSymbol
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlTokenType
import com.intellij.sql.psi.SqlTokens

class SqlQueryBlock : SqlNodeBlock() {

  companion object

  private interface SectionElement {
    fun isEgyptian(): Boolean = false
  }

  private class JoinPhrase : SqlPhraseBlock()

  private class SelectSeparatedPrefix : SqlRangeBlock() {

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing {
      // Every pair of children gets the same spacing.
      return context.makeSafeSpacing(false)
    }
  }

  private class SelectElement : SqlRangeBlock(), SectionElement {
    internal var essence: SqlBlock? = null
    internal var isAsterisk: Boolean = false

    override fun flowPatterns(): List<FlowPattern> {
      return patterns
    }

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
        // Once set, the asterisk flag stays set for later essences.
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
     * Roles are counted by the enclosing flow block, not by this element.
     */
    override fun countRole(role: BlockRole) {
      (parent as? SqlFlowBlock)?.countRole(role)
    }

    override fun isEgyptian(): Boolean {
      val essence = this.essence
      return essence?.primaryElementType() == SqlCompositeElementTypes.SQL_PARENTHESIZED_QUERY_EXPRESSION && context.sql.SUBQUERY_CONTENT == 2
    }

    override fun getDebugNameSuffix(): String? {
      return if (isAsterisk) "*" else null
    }

    private companion object {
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

  private class SelectElementEssence : SqlNodeBlock() {

    internal val isAsterisk: Boolean
      get() = blockNode.isSymbol('*')

    override fun listTheChildren(): List<ASTNode> {
      // An asterisk gets no children and formats as a leaf.
      return if (isAsterisk) emptyList() else listOf(blockNode)
    }
  }

  private class SelectElementAmendment : SqlNodeBlock()

  private class PrimaryTableElement : SqlNodeBlock(), SectionElement {
    val forceWrap1: Boolean
      get() = context.sql.FROM_WRAP_JOIN_1 && countOfJoins >= 1

    val forceWrap2: Boolean
      get() = context.sql.FROM_WRAP_JOIN_2 && countOfJoins >= 2

    override fun isEgyptian(): Boolean {
      // Only the first or last table can make this element egyptian.
      if (context.sql.SUBQUERY_CONTENT != 2) return false
      val first2 = nestedBlocks.firstOrNull()
      val last = nestedBlocks.lastOrNull()
      if (first2 is SecondaryTableElement && first2.isEgyptian) return true
      if (last is SecondaryTableElement && last.isEgyptian) return true
      return false
    }

    var joinAlign: Alignment? = null

    /**
     * Throws if the parent is not a FromSection.
     */
    val parentSection: FromSection
      get() = parent as FromSection

    var countOfJoins: Int = 0

    override fun listTheChildren(): List<ASTNode> {
      // A parenthesized query or join stays one child instead of being expanded.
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
        val join1 = nodes.findConsequence(p) { it.elementType is SqlTokenType }
        val e = if (join1 != null) join1.start else n

        if (p < e) {
          val tableNodes = nodes.subList(p, e)
          val elementBlock = SecondaryTableElement()
          elementBlock.setup(this, tableNodes)
          elementBlock.role = BlockRole.ELEMENT
          addNestedBlock(elementBlock)
        }

        if (join1 == null) {
          break
        }

        val joinWordsNodes = nodes.subList(join1.first, join1.last + 1)
        val joinBlock = JoinPhrase()
        joinBlock.setup(this, joinWordsNodes)
        joinBlock.role = BlockRole.DELIMITER
        addNestedBlock(joinBlock)

        // Moving p past the join words makes every pass consume at least one node, so the loop
        // ends.
        p = join1.last + 1
      }
    }

    override fun countRole(role: BlockRole) {
      if (role == BlockRole.DELIMITER) {
        countOfJoins++
      }
    }

    override fun defaultChildIndent(block: SqlBlock): Indent {
      // FROM_EL_LINE of -1 falls back to QUERY_EL_LINE
      if (block.role == BlockRole.ELEMENT && (if (context.sql.FROM_EL_LINE != -1) context.sql.FROM_EL_LINE else context.sql.QUERY_EL_LINE) == 1) {
        return NONE_INDENT
      }
      return super.defaultChildIndent(block)
    }

    override fun configureFormattingAttributes() {
      // countOfJoins is built from DELIMITER roles in countRole, so it must be filled before this
      // runs. With no joins nothing is set.
      if (countOfJoins == 0) return

      val s = context.sql
      val w1: Wrap
      val w2: Wrap
      // When both force flags agree, every join shares one wrap, so they wrap together. Otherwise
      // the first join wraps on its own, e.g. only FROM_WRAP_JOIN_2 with two joins gives NORMAL
      // for the first and ALWAYS for the rest.
      if (forceWrap1 == forceWrap2) {
        w1 = makeWrap(if (forceWrap1) WrapType.ALWAYS else WrapType.CHOP_DOWN_IF_LONG)!!
        w2 = w1
      }
      else {
        w1 = makeWrap(if (forceWrap1) WrapType.ALWAYS else WrapType.NORMAL)!!
        w2 = makeWrap(if (forceWrap2) WrapType.ALWAYS else WrapType.CHOP_DOWN_IF_LONG)!!
      }

      // Unindenting applies only when the FROM section holds a single element.
      // FROM_ONLY_JOIN_INDENT 1 gives a normal indent, 2 none, and 0 falls through to
      // FROM_INDENT_JOIN.
      val unindentJoins = s.FROM_ONLY_JOIN_INDENT > -1 && parentSection.countOfElements == 1
      val i = if (unindentJoins && s.FROM_ONLY_JOIN_INDENT == 1) NORMAL_INDENT
      else if (unindentJoins && s.FROM_ONLY_JOIN_INDENT == 2) NONE_INDENT
      else if (s.FROM_INDENT_JOIN) Indent.getNormalIndent(true) else Indent.getSpaceIndent(0, true)
      // Joins are left unaligned when unindented, even with QUERY_ALIGN_ELEMENTS.
      joinAlign = if (s.QUERY_ALIGN_ELEMENTS && !unindentJoins) makeLeftAlignment() else null

      for ((i1, jw) in nestedBlocks.filter(BlockRole.DELIMITER).withIndex()) {
        if (i1 == 0) jw.myWrap = w1
        if (i1 >= 1) jw.myWrap = w2
        jw.myIndent = i
        jw.myAlign = joinAlign
      }

      if (s.FROM_ALIGN_JOIN_TABLES) {
        val a2 = makeLeftAlignmentBS()
        // The first table is skipped, so only tables following a join line up with each other.
        for (it in nestedBlocks.filter(BlockRole.ELEMENT).skip(1)) {
          it.myAlign = a2
        }
      }
    }

    override fun userRequiresExpand(): Boolean {
      return forceWrap1 || forceWrap2
    }
  }
}
