/*
 * Treats an injection host as a block whose children come from `SqlInjectedLanguageBlockBuilder`,
 * keeping the SQL blocks among them so that analysis and refinement can reach them. `analyze` and
 * `refine` only pass on to SQL children that `makeInjectionBlocks` has already collected; until it
 * has run, the host falls back to its own shape decision.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Block
import com.intellij.formatting.Indent
import com.intellij.psi.formatter.common.InjectedLanguageBlockWrapper
import com.intellij.util.containers.JBIterable

open class SqlFriendInjectionHostBlock: SqlInjectionHostBlock() {
  override val nestedBlocks: ArrayList<SqlBlock> = ArrayList<SqlBlock>()

  override fun makeInjectionBlocks() {
    val injectedBlockBuilder = SqlInjectedLanguageBlockBuilder(context, this)
    val buffer = ArrayList<Block>()
    injectedBlockBuilder.addInjectedBlocks(buffer, blockNode, null, null, Indent.getNoneIndent())

    nestedBlocks.ensureCapacity(buffer.size)

    // Every built block goes into `injectedBlocks`, but only SQL blocks, whether bare or inside an
    // `InjectedLanguageBlockWrapper`, go into `nestedBlocks`.
    for (b in buffer) {
      when(b) {
        is SqlBlock -> nestedBlocks.add(b)
        is InjectedLanguageBlockWrapper -> {
          when (val o = b.original) {
            is SqlBlock -> nestedBlocks.add(o)
          }
        }
      }
      injectedBlocks.add(b)
    }
  }

  final override fun analyze() {
    grow()
    if (nestedBlocks.isNotEmpty()) {
      JBIterable.from(nestedBlocks).filter(SqlBlock::class.java).forEach { it.analyze() }
    } else {
      // With no SQL children, the shape depends only on whether the user put line breaks inside
      // the block.
      shape = if (hasUserBreaks) BlockShape.DECIDED_TO_MULTI_ROWS else BlockShape.DECIDED_TO_ONE_ROW
    }
  }

  final override fun refine() {
    if (nestedBlocks.isNotEmpty()) {
      JBIterable.from(nestedBlocks).filter(SqlBlock::class.java).forEach { it.refine() }
    }
  }
}
