package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

/**
 * Adds the blocks of the code that other languages inject into a host node. The formatters of other languages are
 * not part of this program, so injected code is kept as written: no block is added and the host stays a leaf.
 */
class SqlInjectedLanguageBlockBuilder(val context: SqlFormattingContext, val host: SqlInjectionHostBlock) {
  /**
   * This returns false for every call and leaves the result unchanged.
   */
  fun addInjectedBlocks(result: MutableList<Block>, node: ASTNode, wrap: Wrap?, alignment: Alignment?, indent: Indent?): Boolean = false
}
