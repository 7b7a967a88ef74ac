/*
 * Holds the token-type sets and indent constants shared by the SQL formatter model, plus an
 * extension that maps an AST node to its default BlockRole. Several sets are unions of smaller
 * ones, built with set `+` or `TokenSet.orSet`, so adding a token to a base set also changes every
 * set derived from it. `usualRole` checks its cases from top to bottom and the first match wins,
 * so comment and bracket tokens are classified before any of the single-token cases below them.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlTokenType
import com.intellij.sql.psi.SqlTokens

/**
 * Groups whitespace, every line and block comment kind, and the two ORAP delimiter tokens into one
 * set.
 */
val MEANINGLESS_TYPES: Set<IElementType> =
  setOf(SqlTokens.SQL_WHITE_SPACE, SqlTokens.SQL_BLOCK_COMMENT, SqlTokens.SQL_LINE_COMMENT,
        SqlTokens.MYSQL_LINE_COMMENT, SqlTokens.ORAP_LINE_COMMENT, SqlTokens.ORAP_DELIMITER_TOKEN,
        SqlTokens.ORAP_BIG_DELIMITER_TOKEN)

val LINE_COMMENT_TYPES: Set<SqlTokenType> =
  setOf(SqlTokens.SQL_LINE_COMMENT, SqlTokens.MYSQL_LINE_COMMENT, SqlTokens.ORAP_LINE_COMMENT)

val BLOCK_COMMENT_TYPES: Set<SqlTokenType> = setOf(SqlTokens.SQL_BLOCK_COMMENT)

/**
 * Derived set: anything added to the line or block comment sets also lands here and in
 * `COMMENT_AND_SPACES_TYPES`.
 */
val COMMENT_TYPES: Set<SqlTokenType> = LINE_COMMENT_TYPES + BLOCK_COMMENT_TYPES

val COMMENT_AND_SPACES_TYPES: Set<IElementType> = COMMENT_TYPES + SqlTokens.SQL_WHITE_SPACE

val LOOP_PRIMARY_WORD_TYPES: Set<SqlTokenType> =
  setOf(SqlTokens.SQL_LOOP, SqlTokens.SQL_FOR, SqlTokens.SQL_FOREACH, SqlTokens.SQL_WHILE, SqlTokens.SQL_REPEAT)

@JvmField
val MUST_FOLLOWED_BY_NL_TYPES: Set<IElementType> =
  setOf(SqlTokens.SQL_LINE_COMMENT, SqlTokens.MYSQL_LINE_COMMENT, SqlTokens.ORAP_LINE_COMMENT,
        SqlTokens.PG_COPY_TERMINATOR, SqlTokens.ORAP_SLASH_DELIMITER_TOKEN)

val LITERAL_TYPES: Set<IElementType> =
  setOf(SqlTokens.SQL_INTEGER_TOKEN, SqlTokens.SQL_FLOAT_TOKEN, SqlTokens.SQL_STRING_TOKEN)

val NONE_INDENT: Indent = Indent.getNoneIndent()

val NORMAL_INDENT: Indent = Indent.getNormalIndent()

val CONTINUATION_INDENT: Indent = Indent.getContinuationIndent()

val LEFT_BRACE_TOKENS: TokenSet = TokenSet.create(SqlTokens.SQL_LEFT_PAREN, SqlTokens.SQL_LEFT_BRACKET, SqlTokens.SQL_LEFT_BRACE)

val RIGHT_BRACE_TOKENS: TokenSet = TokenSet.create(SqlTokens.SQL_RIGHT_PAREN, SqlTokens.SQL_RIGHT_BRACKET, SqlTokens.SQL_RIGHT_BRACE)

/**
 * Tokens that usually sit right after the token before them; comma and semicolon appear here but
 * not in the left set, so `a, b` hugs the comma on the left only.
 */
val USUALLY_RIGHT_CLOSELY_SPACES_SYMBOL_TOKENS: TokenSet =
  TokenSet.create(SqlTokens.SQL_PERIOD, SqlTokens.SQL_PERCENT_SIGN, SqlTokens.SQL_COMMA, SqlTokens.SQL_DOUBLE_COLON, SqlTokens.SQL_ELLIPSES,
                  SqlTokens.SQL_SEMICOLON)

val USUALLY_RIGHT_CLOSELY_SPACES_TOKENS: TokenSet = TokenSet.orSet(USUALLY_RIGHT_CLOSELY_SPACES_SYMBOL_TOKENS, RIGHT_BRACE_TOKENS)

/**
 * Tokens that usually sit right before the token after them; period is in both sets, so `t.c` gets
 * no space on either side.
 */
val USUALLY_LEFT_CLOSELY_SPACES_SYMBOL_TOKENS: TokenSet =
  TokenSet.create(SqlTokens.SQL_PERIOD, SqlTokens.SQL_PERCENT_SIGN, SqlTokens.SQL_DOUBLE_COLON, SqlTokens.SQL_ELLIPSES)

val USUALLY_LEFT_CLOSELY_SPACES_TOKENS: TokenSet = TokenSet.orSet(USUALLY_LEFT_CLOSELY_SPACES_SYMBOL_TOKENS, LEFT_BRACE_TOKENS)

fun ASTNode.usualRole(): BlockRole = when (val elementType = this.elementType) {
  in LINE_COMMENT_TYPES -> BlockRole.LINE_COMMENT
  in BLOCK_COMMENT_TYPES -> if (this.textContains('\n')) BlockRole.LARGE_COMMENT else BlockRole.TINY_COMMENT
  in LEFT_BRACE_TOKENS -> BlockRole.PREFIX
  in RIGHT_BRACE_TOKENS -> BlockRole.SUFFIX
  SqlTokens.SQL_COMMA, SqlTokens.SQL_SEMICOLON -> BlockRole.DELIMITER
  SqlTokens.SQL_AS -> BlockRole.AS
  SqlTokens.SQL_OP_ASSIGN, SqlTokens.SQL_OP_EQ -> BlockRole.EQ
  // `<` acts as an opening bracket only when its parent is a type parameter list; elsewhere, as in
  // a comparison, it is a delimiter, and `>` below mirrors this.
  SqlTokens.SQL_OP_LT -> if (this.treeParent.elementType == SqlCompositeElementTypes.SQL_TYPE_PARAMETER_LIST) BlockRole.PREFIX else BlockRole.DELIMITER
  SqlTokens.SQL_OP_GT -> if (this.treeParent.elementType == SqlCompositeElementTypes.SQL_TYPE_PARAMETER_LIST) BlockRole.SUFFIX else BlockRole.DELIMITER
  in SqlCompositeElementTypes.SQL_TYPE_ELEMENT -> BlockRole.TYPE
  is SqlTokenType.Synthetic -> BlockRole.UNKNOWN
  else -> if (this is PsiErrorElement) BlockRole.ERROR else BlockRole.NOTHING
}
