/*
 * Formats an Oracle database link statement by grouping its nested nodes into a header range and
 * clause ranges through flow patterns. Each range joins its tokens with spaces and drops line
 * breaks. The node block puts each clause on its own line with normal indent. Its tail is formed
 * only when the last range is a USING clause.
 */
package com.intellij.sql.dialects.oracle.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.sql.dialects.oracle.OraTypes
import com.intellij.sql.formatter.model.BlockRole
import com.intellij.sql.formatter.model.FlowPattern
import com.intellij.sql.formatter.model.NodeMatcher
import com.intellij.sql.formatter.model.NORMAL_INDENT
import com.intellij.sql.formatter.model.SqlBlock
import com.intellij.sql.formatter.model.SqlNodeBlock
import com.intellij.sql.formatter.model.SqlRangeBlock
import com.intellij.sql.formatter.model.StartUntilPattern
import com.intellij.sql.formatter.model.isKeyword
import com.intellij.sql.formatter.model.matchType
import com.intellij.sql.psi.SqlCommonKeywords

class OraDbLinkBlock : SqlNodeBlock() {
  class OraDbLinkHeader : OraDbLinkChild()
  /**
   * Spacing before the IDENTIFIED keyword comes from makeSpace() with its defaults rather than the
   * keepLB = false rule of the parent.
   */
  class OraDbLinkUser : OraDbLinkChild() {
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      return if (isKeyword(block2, OraTypes.ORA_IDENTIFIED)) context.makeSpace()
      else super.decideSpacing(block1, block2)
    }
  }

  class OraDbLinkUsing : OraDbLinkChild() {
    /**
     * Holds once the range has at least two nested blocks, e.g. USING followed by one more block.
     */
    override fun tailFormed(): Boolean = nestedBlocks.size >= 2
  }

  abstract class OraDbLinkChild : SqlRangeBlock() {
    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      return context.makeSpace(keepLB = false)
    }
  }

  override fun flowPatterns(): List<FlowPattern> = patterns

  override fun userRequiresExpand(): Boolean = true

  override fun tailFormed(): Boolean = lastNestedSqlBlock is OraDbLinkUsing

  /**
   * All ELEMENT blocks share one ALWAYS wrap, so each clause starts a new line. The HEAD block
   * keeps its attributes, and each block keeps its own alignment.
   */
  override fun configureFormattingAttributes() {
    val w = makeWrap(WrapType.ALWAYS)
    for (b in nestedBlocks) {
      if (b.role == BlockRole.ELEMENT) {
        b.setAttributes(w, NORMAL_INDENT, b.myAlign)
      }
    }
  }

  /**
   * Only a USING range is terminal; CONNECT and AUTHENTICATED ranges are not.
   */
  override fun isChildTerminal(child: SqlBlock): Boolean {
    return child is OraDbLinkUsing
  }

  private companion object {
    /**
     * Every pattern ends at this matcher, so CREATE … CONNECT … USING … yields header, user and
     * using ranges. State 1 repeats for CONNECT and AUTHENTICATED, while USING moves to state 2,
     * where no pattern starts.
     */
    private val clauseBeginMatcher: NodeMatcher = matchType(OraTypes.ORA_CONNECT, OraTypes.ORA_AUTHENTICATED, OraTypes.ORA_USING)

    /**
     * The numbers are the flow states each pattern starts in and moves to; the CREATE header ends at
     * the first CONNECT, AUTHENTICATED or USING keyword.
     */
    private val patterns: List<FlowPattern> = listOf(
      StartUntilPattern(0, 1, matchType(SqlCommonKeywords.SQL_CREATE), clauseBeginMatcher, BlockRole.HEAD, ::OraDbLinkHeader),
      StartUntilPattern(1, 1, matchType(OraTypes.ORA_CONNECT, OraTypes.ORA_AUTHENTICATED), clauseBeginMatcher, BlockRole.ELEMENT, ::OraDbLinkUser),
      StartUntilPattern(1, 2, matchType(OraTypes.ORA_USING), clauseBeginMatcher, BlockRole.ELEMENT, ::OraDbLinkUsing),
    )
  }
}
