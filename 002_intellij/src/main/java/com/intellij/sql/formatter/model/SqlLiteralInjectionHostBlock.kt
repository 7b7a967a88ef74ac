/*
 * Builds the injected children with no indent, then passes analyze and refine on only to the
 * children that are SqlBlock instances. Each pass runs at most once. A call made before grow
 * returns early without setting its flag, so the pass can still run later.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.util.containers.JBIterable

open class SqlLiteralInjectionHostBlock : SqlInjectionHostBlock() {
  var analyzed = false
  private var refined = false

  override val nestedBlocks: List<SqlBlock>
    get() = emptyList()

  override fun makeInjectionBlocks() {
    val injectedBlockBuilder = SqlInjectedLanguageBlockBuilder(context, this)
    injectedBlockBuilder.addInjectedBlocks(injectedBlocks, blockNode, null, null, Indent.getNoneIndent())
  }

  final override fun analyze() {
    if (analyzed || !grown) return
    analyzed = true

    JBIterable.from(injectedBlocks)
        .filter(SqlBlock::class.java).forEach { it.analyze() }
  }

  final override fun refine() {
    if (refined || !grown) return
    refined = true

    JBIterable.from(injectedBlocks)
        .filter(SqlBlock::class.java).forEach { it.refine() }
  }
}
