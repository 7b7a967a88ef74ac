/*
 * Formats a range of routine declarations. Stub-typed nodes become ELEMENT children with no
 * indent, and one shared ALWAYS wrap puts each element on its own line.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.stubs.IStubElementType

internal class SqlRoutineDeclarationsSectionBlock : SqlRangeBlock() {
  /**
   * Only nodes whose element type is a stub element type count as elements.
   */
  override fun determineRole(node: ASTNode): BlockRole = if (node.elementType is IStubElementType<*, *>) BlockRole.ELEMENT else super.determineRole(node)

  override fun userRequiresExpand(): Boolean = true

  override fun defaultChildIndent(block: SqlBlock): Indent = NONE_INDENT

  override fun configureFormattingAttributes() {
    val w: Wrap = makeWrap(WrapType.ALWAYS, false)
    for (element in nestedBlocks.filter(BlockRole.ELEMENT)) {
      element.myWrap = w
    }
  }
}
