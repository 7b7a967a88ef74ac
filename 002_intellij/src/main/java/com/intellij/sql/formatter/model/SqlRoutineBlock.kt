/*
 * Builds the formatting block for a CREATE or ALTER routine, such as a procedure or function. The
 * flow patterns group its child nodes into sub-blocks: the leading keywords, the parameter list,
 * the return clause, the language clause, declare sections, definition runs and the block
 * statement. makeBlock checks the nested blocks built so far, so a clause's kind depends on
 * whether a BODY block came before it. configureFormattingAttributes then assigns wraps and
 * indents by block type, and decideSpacing sets the spacing before parameters and clauses.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlCommonTokens
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlTokenType
import com.intellij.sql.psi.SqlTokens

internal class SqlRoutineBlock : SqlNodeBlock() {
  override fun flowPatterns(): List<FlowPattern> = patterns

  /**
   * The four clause node types become prefix clause blocks until nestedBlocks holds a BODY-role
   * block. After that they become postfix clause blocks, so the same clause type is treated
   * differently before and after the body.
   */
  override fun makeBlock(node: ASTNode): SqlBlock = if (node.elementType == SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE ||
                                                        node.elementType == SqlCompositeElementTypes.SQL_COMMENT_CLAUSE ||
                                                        node.elementType == SqlCompositeElementTypes.SQL_CLAUSE ||
                                                        node.elementType == SqlCompositeElementTypes.SQL_LANGUAGE_CLAUSE) {
    if (nestedBlocks.find(BlockRole.BODY) != null) {
      SqlPostfixClauseBlock().withSetup(this, node)
    } else {
      SqlPrefixClauseBlock().withSetup(this, node)
    }
  } else {
    super.makeBlock(node)
  }

  /**
   * Prefix-role children, the keyword groups built by the first two patterns, are not indented.
   */
  override fun defaultChildIndent(block: SqlBlock): Indent = when {
    block.role === BlockRole.PREFIX -> NONE_INDENT
    else -> super.defaultChildIndent(block)
  }

  override fun configureFormattingAttributes() {
    // A single ALWAYS wrap is shared by the main parts of the routine, so each of them starts on
    // its own line.
    val mainWrap = makeWrap(WrapType.ALWAYS)
    var prefixOptionsWrap: Wrap? = null
    var postfixOptionsWrap: Wrap? = null
    for (b in nestedBlocks) {
      when (b) {
        is SqlDeclareSectionBlock -> {
          b.myWrap = mainWrap; b.myIndent = NONE_INDENT
        }
        is SqlDefinitionsSubsectionBlock -> {
          b.myWrap = mainWrap; b.myIndent = NORMAL_INDENT
        }
        is SqlBlockStatementBlock, is SqlQueryBlock -> {
          b.myWrap = mainWrap; b.myIndent = NONE_INDENT
        }
        is SqlReturnBlock -> {
          // The return clause gets a forced line break only when its shape was decided as
          // multi-row. Otherwise it has no wrap and can stay on the current line.
          b.myWrap = if (b.shape === BlockShape.DECIDED_TO_MULTI_ROWS) mainWrap else null
          b.myIndent = NORMAL_INDENT
        }
        is SqlKeyword -> {
          when (b.elementType) {
            SqlTokens.SQL_CREATE, SqlTokens.SQL_ALTER -> {
              b.myWrap = mainWrap; b.myIndent = NONE_INDENT
            }
            SqlTokens.SQL_AS -> {
              // AS keeps whatever wrap it already had; only its indent is reset.
              b.myWrap = b.myWrap; b.myIndent = NONE_INDENT
            }
          }
        }
        is SqlPrefixClauseBlock -> {
          // The first prefix clause takes mainWrap and starts a new line. Each later prefix clause
          // shares a CHOP_DOWN_IF_LONG wrap made from mainWrap. For example, with three prefix
          // clauses, the first starts a new line and the second and third share the chop-down
          // wrap.
          if (prefixOptionsWrap == null) {
            prefixOptionsWrap = makeWrap(mainWrap, WrapType.CHOP_DOWN_IF_LONG)
            b.myWrap = mainWrap; b.myIndent = b.myIndent
          } else {
            b.myWrap = prefixOptionsWrap; b.myIndent = b.myIndent
          }
        }
        is SqlPostfixClauseBlock -> {
          // Postfix clauses follow the same first-versus-rest rule, with their own wrap, so the
          // postfix group wraps apart from the prefix group.
          if (postfixOptionsWrap == null) {
            postfixOptionsWrap = makeWrap(mainWrap, WrapType.CHOP_DOWN_IF_LONG)
            b.myWrap = mainWrap; b.myIndent = b.myIndent
          } else {
            b.myWrap = postfixOptionsWrap; b.myIndent = b.myIndent
          }
        }
        is SqlLanguageClauseBlock, is SqlUnsortedBlock -> {
          b.myWrap = mainWrap; b.myIndent = b.myIndent
        }
        else -> {}
      }
    }
  }

  /**
   * Routine blocks are always expanded.
   */
  override fun userRequiresExpand(): Boolean = true

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? = when {
    block2 is SqlParametersBlock -> context.run {
      // With setting 1, a space goes before the parameters only if SPACE_BEFORE_METHOD_PARENTHESES
      // is on or the parameter block has no opening block. Settings 2 to 4 use plain makeSpace,
      // and any other value falls back to makeSafeSpacing.
      when (sql.ROUTINE_ARG_OPENING) {
        1 -> makeSpace(common.SPACE_BEFORE_METHOD_PARENTHESES || block2.openingBlock == null, false)
        2, 3, 4 -> makeSpace()
        else -> makeSafeSpacing()
      }
    }
    // Prefix and postfix clauses both get automatic spacing with the same true argument.
    block2 is SqlPrefixClauseBlock -> context.makeAutoSpacing(true)
    block2 is SqlPostfixClauseBlock -> context.makeAutoSpacing(true)
    else -> super.decideSpacing(block1, block2)
  }

  companion object {
    /**
     * These are the keyword sets for the first two patterns: a CREATE or ALTER start with its
     * following keywords, and a bare PROCEDURE or FUNCTION start. Both form a PREFIX-role unsorted
     * block.
     */
    private val regularCaseFirstKeywords = setOf<SqlTokenType>(SqlTokens.SQL_CREATE, SqlTokens.SQL_ALTER)
    private val regularCaseNextKeywords = setOf<SqlTokenType>(SqlTokens.SQL_OR, SqlTokens.SQL_REPLACE, SqlTokens.SQL_ALTER, SqlTokens.SQL_PROCEDURE, SqlTokens.SQL_FUNCTION)
    private val shortCaseKeywords = setOf<SqlTokenType>(SqlTokens.SQL_PROCEDURE, SqlTokens.SQL_FUNCTION)

    /**
     * The list is mutable so the init block below can add one pattern per declaration kind after
     * these fixed ones.
     */
    val patterns: MutableList<FlowPattern> = mutableListOf<FlowPattern>(
      SimplePattern(0, 1, matchType(regularCaseFirstKeywords), matchType(regularCaseNextKeywords), false, BlockRole.PREFIX) { SqlUnsortedBlock() },
      SingletonPattern(0, 1, matchType(shortCaseKeywords), BlockRole.PREFIX) { SqlUnsortedBlock() },
      SingletonExpandPattern(matchType(SqlCompositeElementTypes.SQL_PARAMETER_LIST), BlockRole.NOTHING) { SqlParametersBlock() },
      SingletonExpandPattern(matchType(SqlCompositeElementTypes.SQL_RETURNS_CLAUSE), BlockRole.NOTHING) { SqlReturnBlock() },
      RowPattern(null, null, listOf(matchType(SqlTokens.SQL_RETURN), matchType(SqlTokens.SQL_SELF)), BlockRole.NOTHING) { SqlReturnBlock() },
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_LANGUAGE_CLAUSE), BlockRole.NOTHING) { SqlLanguageClauseBlock() },
      SingletonExpandPattern(matchType(SqlCompositeElementTypes.SQL_DECLARE_STATEMENT), BlockRole.NOTHING) { SqlDeclareSectionBlock() },
      matchType(SqlTokens.SQL_DECLARE).followedBy(
        ElementTypeSetContinuePattern(setOf<IElementType>(
          SqlCompositeElementTypes.SQL_VARIABLE_DEFINITION, SqlCommonTokens.SQL_SEMICOLON)
        ) { SqlDeclareSectionBlock() }),
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT), BlockRole.NOTHING) { SqlBlockStatementBlock() }
    )

    init {
      // each declaration kind starts a run of definitions and delimiters
      for (definitionType in SqlDeclarationDefinitions.DEFINITION_TYPES) {
        // Each added pattern groups its definition and the following definitions and delimiters
        // into one SqlDefinitionsSubsectionBlock, which configureFormattingAttributes gives a
        // normal indent.
        patterns.add(matchType(definitionType).followedBy(
          ElementTypeSetContinuePattern(SqlDeclarationDefinitions.DEFINITION_AND_DELIMITER_TYPES) { SqlDefinitionsSubsectionBlock() }))
      }
    }
  }
}
