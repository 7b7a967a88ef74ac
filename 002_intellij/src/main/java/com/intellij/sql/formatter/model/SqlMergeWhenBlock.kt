/*
 * Formats a MERGE WHEN branch that always asks to be expanded. An INSERT or UPDATE instruction
 * under it becomes a query block with the BODY role.
 */
package com.intellij.sql.formatter.model

import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCompositeElementTypes

internal class SqlMergeWhenBlock : SqlNodeBlock() {
  override fun makeBlock(node: ASTNode): SqlBlock {
    return when (node.elementType) {
      SqlCompositeElementTypes.SQL_INSERT_DML_INSTRUCTION, SqlCompositeElementTypes.SQL_UPDATE_DML_INSTRUCTION -> {
        val block = SqlQueryBlock()
        block.setup(this, node)
        block.withRole(BlockRole.BODY)
      }
      else -> super.makeBlock(node)
    }
  }

  override fun configureFormattingAttributes() {
    nestedBlocks.find(BlockRole.BODY)?.let {
      // The body takes the enclosing SqlMergeBlock's hostWrap. Under any other parent it gets a
      // null wrap.
      it.myWrap = (parent as? SqlMergeBlock)?.hostWrap
    }
  }

  override fun userRequiresExpand(): Boolean = true
}
