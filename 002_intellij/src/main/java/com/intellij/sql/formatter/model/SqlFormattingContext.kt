/*
 * Holds the per-file state for formatting SQL: the document text, the resolved dialect and helper,
 * the code style settings and the formatting mode, from which it derives flags and length
 * thresholds. Blocks query it for raw-text facts between nodes (characters, blank lines, same
 * line, a line's indentation) and for Spacing objects built the same way from the keep-line-breaks
 * and blank-line settings. Every text query reads `text` by absolute offset, so block and node
 * ranges must refer to that same text.
 */
package com.intellij.sql.formatter.model

import com.intellij.database.Dbms
import com.intellij.database.util.SqlDialects
import com.intellij.database.util.common.replicate
import com.intellij.formatting.Block
import com.intellij.formatting.FormattingMode
import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.tree.IElementType
import com.intellij.sql.toInt
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.formatter.SqlFormatterHelper
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings
import com.intellij.sql.psi.SqlFile
import kotlin.reflect.KClass

class SqlFormattingContext(
  val text: CharSequence,
  val file: PsiFile,
  val settingsContainer: CodeStyleSettings,
  val settingsClass: Class<out SqlCodeStyleSettings>,
  val mode: FormattingMode,
  val interestingRange: TextRange
 ) {
  /**
   * Falls back to the generic dialect when the file is not an SqlFile or its language is null.
   */
  val dialect: SqlLanguageDialect = file.let { it as? SqlFile }?.sqlLanguage ?: SqlDialects.getGenericDialect()
  /**
   * DUMMY stands in when no helper is registered for the dialect, so callers never see null.
   */
  val helper: SqlFormatterHelper = SqlFormatterHelper.EP.forLanguage(dialect) ?: SqlFormatterHelper.DUMMY
  val knownDialect = dialect != SqlDialects.getGenericDialect()
  val sql: SqlCodeStyleSettings = settingsContainer.getCustomSettings(settingsClass)
  val common: CommonCodeStyleSettings = sql.correspondedCommonSettings
  val disabled = sql.DISABLE_FORMATTING
  /**
   * Disabled formatting makes both this and justAdjust false; otherwise exactly one of them is
   * true, depending on whether the mode is REFORMAT.
   */
  val reformatting = mode == FormattingMode.REFORMAT && !disabled
  val justAdjust = !reformatting && !disabled
  val margin = rightMargin
  // line breaks are always kept when just adjusting
  val keepLineBreaks = common.KEEP_LINE_BREAKS || justAdjust
  /**
   * Integer arithmetic: a margin of 120 gives a minimum of 72.
   */
  val lengthThresholdMin = margin * 3 / 5
  val lengthThresholdMax = margin
  /**
   * Dbms values without an entry get an empty map.
   */
  val dialectSpecificBlocks: Map<out IElementType, KClass<out SqlBlock>> = DIALECT_SPECIFIC_BLOCKS[dialect.getDbms()] ?: mapOf()
  val indentSize: Int get() = sql.correspondedIndentOptions.INDENT_SIZE
  /**
   * Built once at construction, so it keeps the indent size in force at that moment.
   */
  private val singleIndent = " ".replicate(indentSize)
  private val rightMargin get() = settingsContainer.defaultRightMargin

  fun textContainsBetween(block1: Block, block2: Block, c: Char): Boolean {
    return textContains(block1.textRange.endOffset, block2.textRange.startOffset, c)
  }

  fun textContainsBetween(node1: ASTNode, node2: ASTNode, c: Char): Boolean {
    return textContains(node1.textRange.endOffset, node2.startOffset, c)
  }

  fun textContains(range: TextRange, c: Char): Boolean {
    return textContains(range.startOffset, range.endOffset, c)
  }

  fun textContains(from: Int, till: Int, c: Char): Boolean {
    // Touching or overlapping ranges give an empty or reversed span and count as not containing
    // the character.
    if (from >= till) return false
    return StringUtil.contains(text, from, till, c)
  }

  /**
   * Returns true only for two or more '\n' between the nodes, that is, at least one blank line. It
   * stops at the second one, and because it counts only '\n', "\r\n" endings count the same way.
   */
  fun textContainsLinesBetween(node1: ASTNode, node2: ASTNode): Boolean {
    var p1 = node1.textRange.endOffset
    val p2 = node2.startOffset
    var newlines = 0
    while(p1 < p2) {
      if (text[p1] == '\n') {
        newlines++
        if (newlines >= 2) return true
      }
      p1++
    }
    return false
  }

  fun onSameLine(node1: ASTNode, node2: ASTNode): Boolean {
    if (node1 === node2) return true
    val a: ASTNode
    val b: ASTNode
    // Ordering by start offset keeps the scanned range forward; otherwise a reversed range would
    // report same line.
    if (node1.startOffset < node2.startOffset) {
      a = node1
      b = node2
    }
    else {
      a = node2
      b = node1
    }
    return !textContainsBetween(a, b, '\n')
  }

  fun makeBreak(space: Boolean = true): Spacing {
    // Forces at least one line feed and allows up to the configured number of blank lines.
    return  Spacing.createSpacing(space.toInt(), 1, 1, true, sql.IMP_COMMON_KEEP_BLANK_LINES_IN_CODE)
  }

  fun makeSafeSpaceOrBreak(): Spacing {
    // Allows at most one space, never forces a line feed and keeps existing breaks but no blank
    // lines.
    return  Spacing.createSpacing(0, 1, 0, true, 0)
  }

  fun makeBreakSafeSpace(): Spacing {
    return  Spacing.createSpacing(0, 1, 1, true, sql.IMP_COMMON_KEEP_BLANK_LINES_IN_CODE)
  }

  fun makeAutoSpacing(keepLB: Boolean = keepLineBreaks): Spacing {
    return  Spacing.createSpacing(0, 1, 0, keepLB, if (keepLB) sql.IMP_COMMON_KEEP_BLANK_LINES_IN_CODE else 0)
  }

  fun makeSafeSpacing(keepLB: Boolean = keepLineBreaks): Spacing {
    return  Spacing.createSafeSpacing(keepLB, if (keepLB) sql.IMP_COMMON_KEEP_BLANK_LINES_IN_CODE else 0)
  }

  fun makeSpace(space: Boolean = true): Spacing {
    return  Spacing.createSpacing(space.toInt(), space.toInt(), 0, keepLineBreaks, 0)
  }

  fun makeSpace(space: Boolean = true, keepLB: Boolean): Spacing {
    return  Spacing.createSpacing(space.toInt(), space.toInt(), 0, keepLB, 0)
  }

  fun makeNoSpace(keepLB: Boolean = keepLineBreaks): Spacing {
    return  Spacing.createSpacing(0, 0, 0, keepLB, 0)
  }

  fun makeSmartSpacing(shape: BlockShape, range: TextRange, space: Boolean = true, keepLB: Boolean = keepLineBreaks): Spacing {
    val spacing: Spacing = when (shape) {
      BlockShape.DECIDED_TO_ONE_ROW -> makeSpace(space)
      // Breaks the line only if the range ends up spanning several lines once formatted. Any shape
      // not listed falls back to auto spacing that keeps line breaks.
      BlockShape.DECIDE_LATER -> Spacing.createDependentLFSpacing(space.toInt(), space.toInt(), range, keepLB, 0)
      BlockShape.DECIDED_TO_MULTI_ROWS -> makeBreak()
      else -> makeAutoSpacing(true)
    }
    return spacing
  }

  fun currIndentOf(block: Block, absolute: Boolean = false, plusSpaces: Int):String {
    return currIndentOf(block.textRange.startOffset, absolute, false) + " ".replicate(plusSpaces)
  }

  fun currIndentOf(block: Block, absolute: Boolean = false, plus: Boolean = false):String = currIndentOf(block.textRange.startOffset, absolute, plus)

  /**
   * Walks back to the line start, leaving p2 on the first non-blank character, so text[p1, p2) is
   * the line's leading whitespace. For "  SELECT a" with the offset at 'a', p2 is 2 and the result
   * is "  ". With absolute, 7 spaces are added, giving column 9.
   */
  fun currIndentOf(offset: Int, absolute: Boolean = false, plus: Boolean = false): String {
    var p1 = offset
    var p2 = offset
    while (p1 > 0 && text[p1 - 1] != '\n') {
      p1--
      if (!text[p1].isWhitespace()) {
        p2 = p1
      }
    }
    var theIndent = text.subSequence(p1, p2).toString()
    if (absolute && p2 < offset) {
      theIndent += " ".replicate(offset - p2)
    }
    if (plus) {
      theIndent += singleIndent
    }
    return theIndent
  }

  fun isInPosition1(block: Block): Boolean {
    return isInPosition1(block.textRange.startOffset)
  }

  private fun isInPosition1(offset: Int): Boolean {
    if (offset == 0) return true
    if (offset < 0) throw IllegalArgumentException("Negative offset $offset")
    // An offset past the end is never at a line start, while a preceding '\r' counts the same as
    // '\n'.
    if (offset > text.length) return false
    val c = text[offset - 1]
    return c == '\n' || c == '\r'
  }

  fun isDialect(dbms: Dbms): Boolean = dialect.getDbms() == dbms
}
