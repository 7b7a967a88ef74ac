package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlTokens

// ---- leaves ----

open class SqlKeyword : SqlLeafBlock()

class SqlAS : SqlKeyword()

open class SqlSymbol : SqlLeafBlock()

class SqlComma : SqlSymbol()

class SqlLiteralBlock : SqlLeafBlock()

open class SqlIdentifierBlock : SqlLeafBlock()

/** The name a select element or a table takes. */
class SqlAliasBlock : SqlLeafBlock()

/** A parameter of the query, filled in by the client. */
class SqlExternalParameterBlock : SqlLeafBlock()

/** A name kept whole with its quotes. */
class SqlMonolithBlock : SqlLeafBlock()

/** A name, qualified or not, kept as written. */
class SqlReferenceBlock : SqlLeafBlock()

/** A literal whose parts are kept as written. */
class SqlComplexTextBlock : SqlLeafBlock()

/** Text the parser could not read: kept as written. */
class SqlErrorNodeBlock : SqlLeafBlock()

open class SqlCommentBlock : SqlLeafBlock()

class SqlLineCommentBlock : SqlCommentBlock() {
  /** Whether the comment has its line to itself. */
  fun isWholeString(): Boolean {
    val text = context.text
    var p = range.startOffset
    // Walks back from the comment to the start of its line; a comment at the start of the text
    // counts as whole.
    while (p > 0 && text[p - 1] != '\n') {
      // Any other character before the comment on the same line means it shares that line.
      if (!text[p - 1].isWhitespace()) return false
      p--
    }
    return true
  }
}

class SqlBlockCommentBlock : SqlCommentBlock()

// ---- statements ----

/** The file: one statement a line, each followed by its semicolon. */
class SqlFileBlock : SqlNodeBlock() {
  override fun defaultChildIndent(block: SqlBlock): Indent = NONE_INDENT

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? = when {
    // A line comment must end its line, so this comes first: even a semicolon after it goes to the
    // next line.
    block1.requiresFollowingBreak() -> context.makeBreak()
    block2.role == BlockRole.DELIMITER -> context.makeNoSpace()
    // A comment the user put on the same line as the previous block stays there, one space after
    // it.
    block2 is SqlCommentBlock && !context.textContainsBetween(block1, block2, '\n') -> context.makeSpace(true, false)
    else -> context.makeBreak(false)
  }
}

open class SqlStatementBlock : SqlNodeBlock()

open class SqlDdlStatementBlock : SqlStatementBlock()

/** A node of no particular layout: its children one after another. */
class SqlUnsortedBlock : SqlNodeBlock()

/** What any expression block is. */
interface SqlExpressionBlock

/** An expression of several nodes: a range that is an expression block. */
fun SqlExpressionBlock(): SqlBlock = object : SqlRangeBlock(), SqlExpressionBlock {}

/** Two operands and the operator between them; the right operand wraps when the line gets too long. */
class SqlBinaryExpressionBlock : SqlNodeBlock(), SqlExpressionBlock {
  override fun defaultChildIndent(block: SqlBlock): Indent = CONTINUATION_INDENT

  override fun configureFormattingAttributes() {
    val w = makeWrap(WrapType.NORMAL)
    // One wrap object is shared by all these blocks.
    nestedBlocks.skip(1).forEach { it.myWrap = w }
  }
}

/** `x IS [NOT] NULL`: kept on one line. */
class SqlNullabilityCheckBlock : SqlNodeBlock(), SqlExpressionBlock

/** `a[i]`: no spaces. */
class SqlArrayAccessBlock : SqlNodeBlock(), SqlExpressionBlock {
  /**
   * No space before the opening bracket.
   */
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    if (block2.primaryElementType() === SqlTokens.SQL_LEFT_BRACKET) context.makeNoSpace() else super.decideSpacing(block1, block2)
}

class SqlReferenceListBlock : SqlNodeBlock()

/** `column = value` of an UPDATE. */
class SqlSetClauseBlock : SqlNodeBlock() {
  override fun determineRole(node: ASTNode): BlockRole = when (node.elementType) {
    SqlTokens.SQL_OP_EQ -> BlockRole.EQ
    SqlTokens.SQL_COMMA -> BlockRole.DELIMITER
    else -> BlockRole.ELEMENT.takeIf { node.treePrev == null } ?: super.determineRole(node)
  }
}

/** `name = value` settings. */
class SqlStdEqualSignedBlock : SqlNodeBlock() {
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    if (block1.role == BlockRole.EQ || block2.role == BlockRole.EQ) context.makeSpace() else super.decideSpacing(block1, block2)
}

// ---- types ----

/** A type name with its parameters: `VARCHAR(10)`. */
open class SqlTypeBlock : SqlNodeBlock() {
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    if (block2 is SqlTypeParameterListBlock) context.makeNoSpace() else super.decideSpacing(block1, block2)
}

class SqlSimpleTypeBlock : SqlTypeBlock()

class SqlTableTypeBlock : SqlTypeBlock()

class SqlTypeParameterListBlock : SqlNodeBlock()

// ---- tables and columns ----

/** A column: its name, its type and its constraints. */
class SqlColumnBlock : SqlNodeBlock() {
  override fun determineRole(node: ASTNode): BlockRole =
    if (node.treePrev == null || nestedBlocks.isEmpty()) BlockRole.NAME else super.determineRole(node)
}

open class SqlConstraintDefinitionBlock : SqlNodeBlock()

class SqlNamedConstraintDefinitionBlock : SqlConstraintDefinitionBlock()

class SqlColumnDefaultBlock : SqlConstraintDefinitionBlock()

class SqlColumnExpressionDefaultBlock : SqlConstraintDefinitionBlock()

class SqlColumnNullabilityBlock : SqlConstraintDefinitionBlock()

class SqlGeneratedColumnDefinitionClauseBlock : SqlConstraintDefinitionBlock()

class SqlForeignKeyReferenceBlock : SqlNodeBlock()

class SqlForeignKeyCascadeBlock : SqlNodeBlock()

class SqlConstraintCharacteristicBlock : SqlNodeBlock()

/** `LIKE other_table` among the columns. */
class SqlPgLikeTableBlock : SqlNodeBlock()

/** An option after the body of a CREATE statement. */
class SqlPostfixClauseBlock : SqlRangeBlock()

/** One instruction of ALTER TABLE: its words, then the element it adds or changes. */
class SqlAlterInstructionBlock : SqlNodeBlock() {
  override fun flowPatterns(): List<FlowPattern> = patterns

  private companion object {
    val patterns: List<FlowPattern> = listOf(
      SingletonPattern(matchExcept(matchEverything(), matchAnyKeyword()), BlockRole.BODY) { SqlAlterInnerElementBlock() }
    )
  }
}

/** The element an ALTER TABLE instruction adds or changes. */
class SqlAlterInnerElementBlock : SqlRangeBlock()

// ---- parentheses ----

/** Text in parentheses: no spaces inside them. */
open class SqlParenthesizedBlock : SqlRangeBlock() {
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    if (block1.role == BlockRole.PREFIX || block2.role == BlockRole.SUFFIX) context.makeNoSpace() else super.decideSpacing(block1, block2)
}

class SqlParenthesizedExpressionBlock : SqlParenthesizedBlock()

/**
 * A list in parentheses. The settings say where the opening parenthesis, the elements and the closing one go
 * (1 on the line before, 2 and more on a line of their own), where the delimiters go (1 before the elements,
 * 2 after them) and whether spaces go inside the parentheses.
 */
open class SqlParenthesizedListBlock : SqlRangeBlock() {
  var countOfElements = 0
    private set
  var openingBlock: SqlBlock? = null
    private set
  private var sectionAlignment: Alignment? = null

  open fun userOpeningSetting(): Int = 1
  open fun userContentSetting(): Int = 1
  open fun userClosingSetting(): Int = 1
  open fun userDelimiterSetting(): Int = 2
  open fun userSpaceWithinParentheses(): Boolean = false

  /** Whether empty parentheses still take the rows of a list. */
  open fun expandEmptyParentheses(): Boolean = false

  override fun userWrapSetting(): Int = 2

  /** The alignment the parentheses share with the statement they belong to. */
  fun setSectionAlignment(alignment: Alignment) {
    sectionAlignment = alignment
  }

  override fun countRole(role: BlockRole) {
    if (role == BlockRole.ELEMENT) countOfElements++
  }

  override fun considerBlock(block: SqlBlock) {
    // Only the first opening block is kept.
    if (block.role == BlockRole.PREFIX && openingBlock == null) openingBlock = block
  }

  override fun configureFormattingAttributes() {
    // An empty list, unless empty parentheses are to expand, keeps whatever attributes its blocks
    // have.
    if (countOfElements == 0 && !expandEmptyParentheses()) return
    // A list already decided to take many rows always breaks; setting 3 wraps only where needed;
    // anything else chops down all the elements once the line is too long.
    val w = makeWrap(when {
      shape == BlockShape.DECIDED_TO_MULTI_ROWS -> WrapType.ALWAYS
      userWrapSetting() == 3 -> WrapType.NORMAL
      else -> WrapType.CHOP_DOWN_IF_LONG
    })
    val contentApart = userContentSetting() >= 2
    val commaFirst = userDelimiterSetting() == 1
    // Elements are aligned with each other only when they stay on the opening line.
    val a = if (contentApart) null else makeLeftAlignment()
    var first = true
    for (b in nestedBlocks) {
      when (b.role) {
        BlockRole.ELEMENT, BlockRole.LINE_COMMENT -> {
          // The first element wraps only when content goes on its own line; later elements take
          // the wrap unless delimiters come first, where the delimiter before them carries it
          // instead. Example: with commaFirst the line breaks before ", b" rather than after "a,".
          b.setAttributes(if (first) (if (contentApart) w else null) else if (commaFirst) null else w, NORMAL_INDENT, a)
          first = false
        }
        BlockRole.DELIMITER -> b.setAttributes(if (commaFirst) w else null, NORMAL_INDENT, null)
        BlockRole.PREFIX -> b.setAttributes(null, NONE_INDENT, sectionAlignment)
        BlockRole.SUFFIX -> b.setAttributes(if (userClosingSetting() >= 2) w else null, NONE_INDENT, sectionAlignment)
        else -> {}
      }
    }
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? = when {
    // Empty parentheses get no space whatever the setting, so this case must come before the next.
    block1.role == BlockRole.PREFIX && block2.role == BlockRole.SUFFIX -> context.makeNoSpace()
    block1.role == BlockRole.PREFIX || block2.role == BlockRole.SUFFIX -> context.makeSpace(userSpaceWithinParentheses())
    else -> super.decideSpacing(block1, block2)
  }
}

/** A tuple: `(a, b)`. */
class SqlCortegeBlock : SqlParenthesizedListBlock() {
  /**
   * Children the base leaves without a role count as elements.
   */
  override fun determineRole(node: ASTNode): BlockRole = super.determineRole(node).change(BlockRole.NOTHING, BlockRole.ELEMENT)
}

/** The column names given to a derived table. */
class SqlColumnAliasCortegeBlock : SqlParenthesizedListBlock() {
  override fun determineRole(node: ASTNode): BlockRole = super.determineRole(node).change(BlockRole.NOTHING, BlockRole.ELEMENT)
}

// ---- statement lists ----

/** A list of statements: one a line, unless the list may take one row. */
open class SqlCodeFlowBlock : SqlRangeBlock() {
  var countOfElements = 0
    private set

  override fun determineRole(node: ASTNode): BlockRole = super.determineRole(node).change(BlockRole.NOTHING, BlockRole.ELEMENT)

  override fun countRole(role: BlockRole) {
    if (role == BlockRole.ELEMENT) countOfElements++
  }

  /** The statements start where the list does. */
  override fun defaultChildIndent(block: SqlBlock): Indent = NONE_INDENT

  override fun userRequiresExpand(): Boolean = true

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? = when {
    block2.role == BlockRole.DELIMITER -> context.makeNoSpace()
    // && binds tighter than ||: this is a delimiter before anything, or two elements in a row.
    block1.role == BlockRole.DELIMITER || block1.role == BlockRole.ELEMENT && block2.role == BlockRole.ELEMENT ->
      if (shape == BlockShape.DECIDED_TO_ONE_ROW) context.makeSpace() else context.makeBreak(false)
    else -> super.decideSpacing(block1, block2)
  }
}

/** The statements of a script run as one batch. */
class SqlBatchBlock : SqlCodeFlowBlock()
