/*
 * Spaces the children of a range block: it glues a one-character K, M or G unit to a preceding
 * numeric literal, and otherwise adds a space only where the source had a gap, never keeping line
 * breaks.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.sql.psi.SqlCompositeElementTypes

open class SqlPhraseBlock : SqlRangeBlock() {
  override fun tailFormed() = true

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
    // Handle K/M/G units immediately after numbers, e.g. "20K"
    if (block1.primaryElementType() == SqlCompositeElementTypes.SQL_NUMERIC_LITERAL && block2.textRange.length == 1) {
      val unit = context.text[block2.range.startOffset].uppercaseChar()
      if (unit == 'K' || unit == 'M' || unit == 'G') return context.makeNoSpace()
    }

    // Touching ranges such as 0..2 and 2..3 get no space; ranges 0..2 and 3..4 had a gap and get a
    // space.
    return if (block1.textRange.endOffset < block2.textRange.startOffset) context.makeSpace(keepLB = false)
    else context.makeNoSpace(false)
  }

}
