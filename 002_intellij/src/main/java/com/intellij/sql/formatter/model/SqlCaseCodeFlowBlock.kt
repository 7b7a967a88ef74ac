/*
 * A code-flow block that never asks to expand, and that left-aligns its element children when they
 * span several rows.
 */
package com.intellij.sql.formatter.model

class SqlCaseCodeFlowBlock : SqlCodeFlowBlock() {
  override fun userRequiresExpand(): Boolean = false

  override fun configureFormattingAttributes() {
    super.configureFormattingAttributes()
    if (countOfElements > 1 && shape > BlockShape.DECIDED_TO_ONE_ROW) {
      val alignment = makeLeftAlignment()
      nestedBlocks.filter(BlockRole.ELEMENT).forEach { e ->
        e.myAlign = alignment
      }
    }
  }
}
