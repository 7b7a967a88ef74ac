package com.intellij.sql.formatter.model

import com.intellij.database.Dbms
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.matchPhrase
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlCommonKeywords.*
import com.intellij.sql.psi.SqlCommonTokens.*
import com.intellij.sql.psi.impl.SqlImplUtil

// ---- the phrases that open and close code ----

val BLOCK_PREFIXES: Array<Array<IElementType>> = arrayOf(arrayOf(SQL_BEGIN))

/**
 * END followed by a label reference is listed beside bare END. The pattern takes the largest match
 * result over all phrases, so the order of this array does not decide between them.
 */
val BLOCK_SUFFIXES: Array<Array<IElementType>> = arrayOf(arrayOf(SQL_END, SQL_LABEL_BACK_REFERENCE), arrayOf(SQL_END))

val EXCEPTION_PREFIXES: Array<Array<IElementType>> = arrayOf(arrayOf(SqlKeywordTokenType.of("EXCEPTION")))

/**
 * Bare BEGIN is the same phrase as in BLOCK_PREFIXES, so these arrays alone do not tell a
 * transaction from a code block.
 */
val TRANSACTION_PREFIXES: Array<Array<IElementType>> =
  arrayOf(arrayOf(SQL_BEGIN, SqlKeywordTokenType.of("TRANSACTION")), arrayOf(SQL_START, SqlKeywordTokenType.of("TRANSACTION")), arrayOf(SQL_BEGIN))

val TRANSACTION_SUFFIXES: Array<Array<IElementType>> = arrayOf(arrayOf(SQL_COMMIT), arrayOf(SqlKeywordTokenType.of("ROLLBACK")))

/** One of the phrases. */
private class PhrasePattern(from: Int?, to: Int?, val phrases: Array<Array<IElementType>>, role: BlockRole) :
  FlowPattern(from, to, role, ::SqlPhraseBlock) {
  // maxOf throws on an empty array, so every pattern needs at least one phrase.
  override fun match(nodes: List<ASTNode>, start: Int): Int = phrases.maxOf { matchPhrase(nodes, start, *it) }
}

/** Code between the phrases that open and close it: the statements go one indent in, on lines of their own. */
open class SqlWrappedCodeSectionBlock<T : SqlCodeFlowBlock>(prefixes: Array<Array<IElementType>>, suffixes: Array<Array<IElementType>>) :
  SqlRangeBlock() {
  /**
   * The body stops at the first token of any suffix phrase, so every suffix phrase must be
   * non-empty. For BLOCK_SUFFIXES that token is END in both phrases, and the set keeps it once.
   */
  private val patterns = listOf(
    PhrasePattern(0, 1, prefixes, BlockRole.PREFIX),
    PhrasePattern(null, 2, suffixes, BlockRole.SUFFIX),
    UntilPattern(1, null, matchType(suffixes.map { it[0] }.toSet()), true, BlockRole.BODY, ::SqlCodeFlowBlock))

  override fun flowPatterns(): List<FlowPattern> = patterns

  /**
   * Only the body goes one indent in; the opening and closing phrases stay at this block's indent.
   */
  override fun defaultChildIndent(block: SqlBlock): Indent = if (block.role == BlockRole.BODY) NORMAL_INDENT else NONE_INDENT

  override fun configureFormattingAttributes() {
    // Every block after the first shares one ALWAYS wrap. The opening phrase keeps its line, and
    // the body and the closing phrase each start a new one.
    val w = makeWrap(WrapType.ALWAYS)
    nestedBlocks.skip(1).forEach { it.myWrap = w }
  }
}

// ---- IF ----

/** IF: the condition, the THEN, ELSIF and ELSE sections and END IF, which break where the fork's wrap does. */
class SqlForkBlock : SqlForkElementBlock() {
  /**
   * This is null until configureFormattingAttributes runs. It stays null when formatting is
   * disabled, because refine then skips that step. Sections read it in their own configuration,
   * which refine runs after this block's.
   */
  var forkWrap: Wrap? = null
    private set

  override val forkBlock: SqlForkBlock
    get() = this

  override fun tuneNestedNodesAfterAnalysis() = overrideShape(shape)

  /** Formed once END IF is there: before it, a new line belongs to the last section. */
  override fun tailFormed(): Boolean = nestedBlocks.any { isKeyword(it, SQL_END) }

  override fun configureFormattingAttributes() {
    // It is made before the inherited configuration runs, so it is in place for that step and for
    // the sections refined afterwards.
    forkWrap = makeWrap(shape)
    super.configureFormattingAttributes()
  }
}

/** ELSIF (ELSEIF): its condition and THEN section, laid out as the IF it belongs to. */
class SqlElsifSectionBlock : SqlForkElementBlock() {
  /**
   * This is null when the ELSIF is not directly under an IF; its sections then get no shared wrap.
   */
  override val forkBlock: SqlForkBlock?
    get() = parent as? SqlForkBlock
}

/** THEN or ELSE and its statements, which go one indent in on lines of their own. */
class SqlForkSectionBlock : SqlNodeBlock() {
  val isElse: Boolean
    get() = blockNode.elementType === SQL_ELSE_CLAUSE

  override fun flowPatterns(): List<FlowPattern> = patterns

  /** Waits for its statements after THEN or ELSE. */
  override fun tailFormed(): Boolean = hasRole(BlockRole.BODY)

  override fun configureFormattingAttributes() {
    // Without an enclosing fork element, or with IMP_IF_THEN_WRAP_INNER off, the body gets no wrap
    // but still goes one indent in.
    val fork = (parent as? SqlForkElementBlock)?.forkBlock
    nestedBlocks.find(BlockRole.BODY)?.setAttributes(if (context.sql.IMP_IF_THEN_WRAP_INNER) fork?.forkWrap else null, NORMAL_INDENT, null)
  }

  private companion object {
    val patterns: List<FlowPattern> = listOf(
      SingletonPattern(0, 1, matchType(SQL_THEN, SQL_ELSE), BlockRole.HEAD, ::SqlKeyword),
      TailPattern(1, null, matchEverything(true), BlockRole.BODY, ::SqlCodeFlowBlock))
  }
}

// ---- loops ----

/** A loop with a head, `WHILE condition DO` or `FOR i IN range LOOP`; REPEAT loops, whose condition ends them, too. */
class SqlHeadLoopBlock : SqlLoopBlock() {
  override fun flowPatterns(): List<FlowPattern> = LOOP_PATTERNS
}

/** LOOP ... END LOOP. */
class SqlSimpleLoopBlock : SqlLoopBlock() {
  override fun flowPatterns(): List<FlowPattern> = LOOP_PATTERNS
}

private val UNTIL = SqlKeywordTokenType.of("UNTIL")

/** The label, the head, the word that opens the body, the body, and the end (with UNTIL and its condition). */
private val LOOP_PATTERNS: List<FlowPattern> = listOf(
  RowPattern(0, 0, listOf(matchType(SQL_IDENT), matchType(SQL_COLON)), BlockRole.ALIAS1, ::SqlPhraseBlock),
  StartUntilPattern(0, 1, matchType(SQL_WHILE, SQL_FOR, SQL_FOREACH), matchType(SQL_DO, SQL_LOOP), BlockRole.HEAD, ::SqlRangeBlock),
  SingletonPattern(null, 2, matchType(SQL_DO, SQL_LOOP, SQL_REPEAT), BlockRole.PREFIX, ::SqlKeyword),
  UntilPattern(2, 3, matchType(SQL_END, UNTIL), true, BlockRole.BODY, ::SqlCodeFlowBlock),
  TailPattern(null, 3, matchType(SQL_END, UNTIL), BlockRole.SUFFIX, ::SqlRangeBlock))

// ---- declarations ----

/** The definitions that make a declaration section, and its delimiter. */
object SqlDeclarationDefinitions {
  val DEFINITION_TYPES: Set<IElementType> =
    setOf(SQL_VARIABLE_DEFINITION, SQL_CURSOR_DEFINITION, SQL_TYPE_DEFINITION, SQL_ALIAS_TYPE_DEFINITION, SQL_COLLECTION_TYPE_DEFINITION)

  val DEFINITION_AND_DELIMITER_TYPES: Set<IElementType> = DEFINITION_TYPES + SQL_SEMICOLON
}

/** DECLARE as a statement of its own: variables, a cursor, a handler. */
class SqlDeclareStatementBlock : SqlStatementBlock()

/** A variable: its name, type, `:=` or DEFAULT, and value, which the declaration sections align. */
class SqlVariableDefinitionBlock : SqlNodeBlock() {
  /**
   * Roles go by position: the first child gets PREFIX, DEFAULT counts as EQ, and the block right
   * after EQ gets AMENDMENT. For `x INT DEFAULT 0`: x is PREFIX, DEFAULT is EQ, 0 is AMENDMENT.
   * The DEFAULT test must come before the after-EQ test.
   */
  override fun determineRole(node: ASTNode): BlockRole = when {
    nestedBlocks.isEmpty() -> BlockRole.PREFIX
    node.elementType === SQL_DEFAULT -> BlockRole.EQ
    nestedBlocks.last().role == BlockRole.EQ -> BlockRole.AMENDMENT
    else -> super.determineRole(node)
  }
}

class SqlCursorDefinitionBlock : SqlNodeBlock()

class SqlTypeDefinitionBlock : SqlNodeBlock()

// ---- CASE statements ----

class SqlHeadBlock : SqlRangeBlock()

/** WHEN ... THEN and the statements after THEN, aligned. */
class SqlCaseClauseBlock : SqlRangeBlock() {
  override fun flowPatterns(): List<FlowPattern> = patterns

  private companion object {
    val patterns: List<FlowPattern> = listOf(
      SingletonPattern(null, 1, matchType(SQL_THEN), BlockRole.NOTHING, ::SqlKeyword),
      TailPattern(1, null, matchEverything(true), BlockRole.BODY, ::SqlCaseCodeFlowBlock))
  }
}

// ---- routines ----

fun Dbms.createRoutineBlock(): SqlBlock = if (isPostgres) SqlPgRoutineBlock() else SqlRoutineBlock()

class SqlParametersBlock : SqlParenthesizedListBlock() {
  override fun determineRole(node: ASTNode): BlockRole = super.determineRole(node).change(BlockRole.NOTHING, BlockRole.ELEMENT)
}

class SqlReturnBlock : SqlRangeBlock()

/** LANGUAGE name; postfix when it follows the body. */
class SqlLanguageClauseBlock(val isPostfix: Boolean = false) : SqlRangeBlock()

/** An option of a routine before its body. */
class SqlPrefixClauseBlock : SqlNodeBlock()

class SqlCommentsFlowBlock : SqlCodeFlowBlock()

/** A PostgreSQL routine's body string that holds code of an injected language. */
class PgRoutineBodyHostBlock : SqlFriendInjectionHostBlock()

/** PostgreSQL DO: its body between the quotes, placed as a routine's. */
class SqlPgDoStatementBlock : SqlStatementBlock() {
  /**
   * The lazily parsed body's children take its place, so the quote tokens and the body statement
   * sit directly among this statement's blocks, where the wraps below find them.
   */
  override fun whetherToFlatten(node: ASTNode): Boolean = SqlImplUtil.isBodyLazyBlock(node.psi)

  override fun defaultChildIndent(block: SqlBlock): Indent = NONE_INDENT

  override fun configureFormattingAttributes() {
    val s = context.sql
    // There is one shared ALWAYS wrap. Each setting decides whether its block takes the wrap and
    // starts a new line: the left quote, the body after it, and the right quote.
    val w = makeWrap(WrapType.ALWAYS)
    for (b in nestedBlocks) {
      b.myWrap = when (b.primaryElementType()) {
        SQL_CUSTOM_LQUOTE -> w.takeIf { s.ROUTINE_PG_L_QUOTE_WRAP_BEFORE }
        SQL_BLOCK_STATEMENT -> w.takeIf { s.ROUTINE_PG_L_QUOTE_WRAP_AFTER }
        SQL_CUSTOM_RQUOTE -> w.takeIf { s.ROUTINE_PG_R_QUOTE_WRAP_BEFORE }
        else -> null
      }
    }
  }
}

/** DROP FUNCTION f(int): the argument types close to the name. */
class SqlDropRoutineBlock : SqlDdlStatementBlock() {
  /**
   * There is no space before the parenthesis of the argument types, whatever block precedes it.
   */
  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? =
    if (block2.primaryElementType() === SQL_LEFT_PAREN) context.makeNoSpace() else super.decideSpacing(block1, block2)
}

// ---- MERGE ----

/** MERGE: USING and each WHEN branch start lines of their own; the branches' changes go on lines below them. */
class SqlMergeBlock : SqlStatementBlock(), CodeSectionHostBlock {
  override var hostWrap: Wrap? = null

  /**
   * USING and WHEN get blocks of their own types so the configuration below can pick them out.
   */
  override fun makeBlock(node: ASTNode): SqlBlock = when (node.elementType) {
    SQL_USING_CLAUSE -> SqlMergeUsingBlock().withSetup(this, node)
    SQL_WHEN_CLAUSE -> SqlMergeWhenBlock().withSetup(this, node)
    else -> super.makeBlock(node)
  }

  override fun defaultChildIndent(block: SqlBlock): Indent = NONE_INDENT

  override fun configureFormattingAttributes() {
    // Only the USING and WHEN blocks take the shared wrap; the wraps of the other blocks are not
    // touched here.
    val w = makeWrap(WrapType.ALWAYS)
    hostWrap = w
    for (b in nestedBlocks) if (b is SqlMergeUsingBlock || b is SqlMergeWhenBlock) b.myWrap = w
  }
}
