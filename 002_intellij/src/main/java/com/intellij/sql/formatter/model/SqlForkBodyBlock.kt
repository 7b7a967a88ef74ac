/*
 * Formats one THEN or ELSE branch as a keyword head followed by everything after it as a body
 * expression. The first HEAD and the first BODY blocks seen are remembered. Style analysis then
 * uses them to force a multi-row shape when the source already breaks the line after the keyword
 * and the keep-newline setting is on. Spacing uses the same setting just after the head.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Spacing
import com.intellij.sql.psi.SqlCommonKeywords

class SqlForkBodyBlock : SqlRangeBlock() {
  companion object {
    val patterns: List<FlowPattern> = listOf(SingletonPattern(0, 1,
                                                              matchType(SqlCommonKeywords.SQL_THEN, SqlCommonKeywords.SQL_ELSE),
                                                              BlockRole.HEAD,
                                                              ::SqlKeyword),
                                             TailPattern(1, null,
                                                         matchEverything(),
                                                         BlockRole.BODY,
                                                         ::SqlExpressionBlock))
  }
  
  override fun flowPatterns(): List<FlowPattern> = patterns

  private var head: SqlBlock? = null
  private var body: SqlBlock? = null

  /**
   * Later blocks with the same role are ignored, so head and body stay the first ones found.
   */
  override fun considerBlock(block: SqlBlock) {
    
    when (block.role) {
      BlockRole.HEAD -> if (head == null) head = block
      BlockRole.BODY -> if (body == null) body = block
      else -> {}
    }
  }

  override fun analyseOriginalCodeStyle() {
    super.analyseOriginalCodeStyle()
    
    // Only runs the text check once both blocks were recorded and no multi-row shape was decided
    // yet; a newline in the original text between them then forces a multi-row shape.
    if (shape < BlockShape.DECIDED_TO_MULTI_ROWS &&
        context.sql.EXPR_CASE_KEEP_NL_AFTER_THEN &&
        head != null && 
        body != null &&
        context.textContainsBetween(head!!, body!!, '\n')) {
      shape = BlockShape.DECIDED_TO_MULTI_ROWS
    }
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing = 
    if (block1 === head) context.makeSafeSpacing(context.sql.EXPR_CASE_KEEP_NL_AFTER_THEN)
    else context.makeSafeSpacing()
}
