/*
 * Builds and formats the blocks of a routine definition. produceNestedBlocks splits the children
 * into an optional leading comment run, the part before DECLARE, a declarations section and the
 * rest. makeBlock picks a block class per element type, and countRole marks bodyPassed once a body
 * role is counted; that flag is passed to each language clause created afterward.
 * configureFormattingAttributes then walks the blocks in order and gives most of them one shared
 * ALWAYS wrap. State set earlier in that walk, largeReturn and wasLQuote, affects blocks later in
 * the list.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.indexOf
import com.intellij.sql.psi.SqlCommonTokens
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.impl.SqlImplUtil

class SqlPgRoutineBlock : SqlNodeBlock() {
  private var largeReturn = false
  private var bodyPassed = false

  override fun whetherToFlatten(node: ASTNode) = SqlImplUtil.isBodyLazyBlock(node.psi)

  override fun produceNestedBlocks(nodes: List<ASTNode>) {
    val n = nodes.size
    var significantIndex = 0

    // header comment
    val node = nodes.firstOrNull()
    // A leading comment and every comment or space node right after it form one comment-flow
    // block; for [comment, space, CREATE, ...] j stops at 2, so the remaining content starts at
    // index 2.
    if (node?.elementType in COMMENT_TYPES) {
      var j = 1

      while (j < n && nodes[j].elementType in COMMENT_AND_SPACES_TYPES) j++
      significantIndex = j
      nestedBlocks.add(SqlCommentsFlowBlock().setup(this, nodes.subList(0, significantIndex)))
    }

    // (BEGIN .. END) and other statement
    val declareIndex = nodes.indexOf(significantIndex) { it.elementType == SqlTokens.SQL_DECLARE }
    // A DECLARE at index 0 is not split out, because the check needs declareIndex > 0; everything from
    // declareIndex up to the first block statement becomes the declarations section.
    if (declareIndex > 0) {
      // The search for the block statement starts at the DECLARE, not at the start of the list.
      val blockIndex = nodes.indexOf(declareIndex, to = n) { it.elementType == SQL_BLOCK_STATEMENT }
      // Nodes between the header comments and DECLARE are built the usual way.
      super.produceNestedBlocks(nodes.subList(significantIndex, declareIndex))
      // When no block statement follows, blockIndex equals n, so the section runs to the end and nothing
      // comes after it.
      if (declareIndex < blockIndex) nestedBlocks.add(SqlRoutineDeclarationsSectionBlock().setup(this, nodes.subList(declareIndex, blockIndex)))
      // The block statement and everything after it are built the usual way.
      if (blockIndex < n) super.produceNestedBlocks(nodes.subList(blockIndex, n))
    } else {
      super.produceNestedBlocks(nodes.subList(significantIndex, n))
    }
  }

  override fun makeBlock(node: ASTNode): SqlBlock {
    return when (node.elementType) {
      SQL_PARAMETER_LIST -> SqlParametersBlock().setup(this, node.textRange, node.listChildren()).withRole(BlockRole.AMENDMENT)
      SQL_RETURNS_CLAUSE -> SqlReturnBlock().setup(this, node.textRange, node.listChildren())
      SQL_LANGUAGE_CLAUSE -> SqlLanguageClauseBlock(bodyPassed).setup(this, node.textRange, node.listChildren())
      // Settings, comment and generic clauses become postfix blocks once a body block exists among
      // those already built, and prefix blocks before that.
      SQL_GENERIC_SETTINGS_CLAUSE, SQL_COMMENT_CLAUSE, SQL_CLAUSE -> if (nestedBlocks.find(BlockRole.BODY) != null) {
        SqlPostfixClauseBlock().setup(this, node.textRange, node.listChildren())
      } else {
        SqlPrefixClauseBlock().setup(this, node)
      }
      // Only a string literal with an injection becomes a body host block; other literals fall
      // through to the default.
      SQL_STRING_LITERAL -> if (node.hasInjection()) PgRoutineBodyHostBlock().setup(this, node) else super.makeBlock(node)
      else -> super.makeBlock(node)
    }
  }

  override fun determineRole(node: ASTNode): BlockRole {
    val type = node.elementType
    return when {
      type === SQL_FUNCTION_REFERENCE -> BlockRole.ALIAS1
      type === SQL_BLOCK_STATEMENT -> BlockRole.BODY
      type === SQL_STRING_LITERAL -> BlockRole.BODY
      node is SqlStatement -> BlockRole.BODY
      else -> super.determineRole(node)
    }
  }

  override fun countRole(role: BlockRole) {
    super.countRole(role)
    // The flag stays true once set, so every language clause built after the first body receives
    // true.
    if (role == BlockRole.BODY) bodyPassed = true
  }

  override fun configureFormattingAttributes() {
    val s = context.sql

    // This single ALWAYS wrap is shared by the body, the declarations, a large return and the
    // first prefix and postfix clause.
    var mainWrap = makeWrap(WrapType.ALWAYS)
    var prefixOptionsWrap: Wrap? = null
    var postfixOptionsWrap: Wrap? = null

    var wasLQuote = false
    for (b in nestedBlocks) {
      val t = b.primaryElementType()
      when {
        b.role == BlockRole.BODY -> {
          // A body after an opening custom quote wraps only when ROUTINE_PG_L_QUOTE_WRAP_AFTER is
          // set; any other body always gets mainWrap.
          b.myWrap = if (!wasLQuote || s.ROUTINE_PG_L_QUOTE_WRAP_AFTER) mainWrap else null
          b.myIndent = NONE_INDENT
        }
        b is SqlRoutineDeclarationsSectionBlock -> {
          b.myWrap = mainWrap
          b.myIndent = NORMAL_INDENT
        }
        b is SqlReturnBlock -> {
          // Since blocks are visited in order, AS or IS sees largeReturn as true only if a
          // multi-row return block came before it.
          largeReturn = b.shape == BlockShape.DECIDED_TO_MULTI_ROWS
          b.myWrap = if (largeReturn) mainWrap else null
          b.myIndent = NORMAL_INDENT
        }
        b is SqlPrefixClauseBlock -> {
          if (prefixOptionsWrap == null) {
            // The first prefix clause takes mainWrap and creates a CHOP_DOWN_IF_LONG wrap from it,
            // which every later prefix clause shares.
            b.myWrap = mainWrap.also { prefixOptionsWrap = makeWrap(it, WrapType.CHOP_DOWN_IF_LONG) }
          } else {
            b.myWrap = prefixOptionsWrap
          }
          b.myIndent = NORMAL_INDENT
        }
        b is SqlPostfixClauseBlock -> {
          if (postfixOptionsWrap == null) {
            // The first postfix clause takes mainWrap and creates a CHOP_DOWN_IF_LONG wrap from
            // it, which every later postfix clause shares.
            b.myWrap = mainWrap.also { postfixOptionsWrap = makeWrap(it, WrapType.CHOP_DOWN_IF_LONG)}
          } else {
            b.myWrap = postfixOptionsWrap
          }
          b.myIndent = NORMAL_INDENT
        }
        b is SqlLanguageClauseBlock -> {
          if (!b.isPostfix) b.myWrap = mainWrap
        }

        t === SqlTokens.SQL_CREATE -> {
          b.myIndent = NONE_INDENT
        }
        t === SqlTokens.SQL_AS || t === SqlTokens.SQL_IS -> {
          b.myWrap = if (s.ROUTINE_AS_WRAP || largeReturn) mainWrap else null
          b.myIndent = NONE_INDENT
        }
        t === SqlTokens.SQL_CUSTOM_LQUOTE -> {
          b.myWrap = if (s.ROUTINE_PG_L_QUOTE_WRAP_BEFORE) mainWrap else null
          b.myIndent = NONE_INDENT
          wasLQuote = true
        }
        t === SqlTokens.SQL_CUSTOM_RQUOTE -> {
          b.myWrap = if (s.ROUTINE_PG_R_QUOTE_WRAP_BEFORE) mainWrap else null
          b.myIndent = NONE_INDENT
        }
        t === SqlTokens.SQL_LANGUAGE -> {
          // The LANGUAGE token reuses the postfix wrap, which is still null when no postfix clause
          // came before it.
          b.myWrap = postfixOptionsWrap
        }
      }
    }
    configureAttributesForPostfixOptions(this, nestedBlocks)
  }

  override fun userRequiresExpand() = true

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    val t1 = block1.primaryElementType()
    val t2 = block2.primaryElementType()
    return when {
      block2 is SqlParametersBlock -> when (context.sql.ROUTINE_ARG_OPENING) {
        // With setting 1 there is a space before the parameters when
        // SPACE_BEFORE_METHOD_PARENTHESES is on or the parameter block has no opening block;
        // values 2 to 4 always give a space.
        1 -> context.makeSpace(context.common.SPACE_BEFORE_METHOD_PARENTHESES || block2.openingBlock == null, false)
        2, 3, 4 -> context.makeSpace()
        else -> context.makeSafeSpacing()
      }
      t2 === SqlCompositeElementTypes.SQL_CLAUSE || t2 === SqlTokens.SQL_LANGUAGE -> context.makeAutoSpacing(true)
      // After a closing custom quote a semicolon follows with no space; anything else gets a line
      // break if ROUTINE_PG_R_QUOTE_WRAP_AFTER is set, otherwise a space.
      t1 === SqlTokens.SQL_CUSTOM_RQUOTE -> when {
        t2 === SqlCommonTokens.SQL_SEMICOLON -> context.makeNoSpace()
        context.sql.ROUTINE_PG_R_QUOTE_WRAP_AFTER -> context.makeBreak()
        else -> context.makeSpace()
      }
      else -> super.decideSpacing(block1, block2)
    }
  }
}
