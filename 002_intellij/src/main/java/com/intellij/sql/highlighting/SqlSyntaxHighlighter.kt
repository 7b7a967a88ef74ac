/*
 * Colours SQL text in the editor. The factory hands the platform a highlighter, which lexes the
 * text with the SQL lexer and maps each token type to at most one colour key. Keywords are found
 * by their token class, while strings, numbers and comments are matched against fixed token
 * constants. Any other token gets no key and keeps the default colour. Each key falls back to the
 * platform's matching default colour when a colour scheme does not set it.
 */
package com.intellij.sql.highlighting

import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.impl.SqlLexer

/** SQL's colours: keywords, strings, numbers and comments, by the SQL lexer's tokens. */
class SqlSyntaxHighlighter : SyntaxHighlighter {
  override fun getHighlightingLexer(): Lexer = SqlLexer()

  /**
   * The class test comes first, so every keyword token type gets KEYWORD. A null type matches no
   * branch and gets an empty array.
   */
  override fun getTokenHighlights(tokenType: IElementType?): Array<TextAttributesKey> = when {
    tokenType is SqlKeywordTokenType -> arrayOf(KEYWORD)
    tokenType == SqlTokens.SQL_STRING_TOKEN -> arrayOf(STRING)
    tokenType == SqlTokens.SQL_INTEGER_TOKEN || tokenType == SqlTokens.SQL_FLOAT_TOKEN -> arrayOf(NUMBER)
    tokenType == SqlTokens.SQL_LINE_COMMENT || tokenType == SqlTokens.SQL_BLOCK_COMMENT -> arrayOf(COMMENT)
    else -> emptyArray()
  }

  private companion object {
    val KEYWORD = TextAttributesKey.createTextAttributesKey("SQL_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD)
    val STRING = TextAttributesKey.createTextAttributesKey("SQL_STRING", DefaultLanguageHighlighterColors.STRING)
    val NUMBER = TextAttributesKey.createTextAttributesKey("SQL_NUMBER", DefaultLanguageHighlighterColors.NUMBER)
    /**
     * Both comment tokens share this one key, so block comments take the line comment colour
     * unless a scheme sets SQL_COMMENT.
     */
    val COMMENT = TextAttributesKey.createTextAttributesKey("SQL_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT)
  }
}

class SqlSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
  /**
   * Project and file are not used, so every SQL file is coloured by the same rules.
   */
  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter = SqlSyntaxHighlighter()
}
