/*
 * Formats an assignment around an operator block that has the EQ role, either the assign or the
 * equals token, always with a space on each side of the operator. The first block and every block
 * directly after an operator share one NORMAL wrap. Blocks after an operator also get continuation
 * indent, so a wrapped right-hand side sits deeper than the left.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCommonTokens

class SqlAssignmentBlock : SqlNodeBlock() {
    override fun determineRole(node: ASTNode) = when (node.elementType) {
        SqlCommonTokens.SQL_OP_ASSIGN, SqlCommonTokens.SQL_OP_EQ -> BlockRole.EQ
        else -> super.determineRole(node)
    }

    override fun configureFormattingAttributes() {
        val size = nestedBlocks.size
        // An empty block list has no first block to wrap.
        if (size == 0) return
        val wrap = makeWrap(WrapType.NORMAL, false)
        nestedBlocks[0].myWrap = wrap
        // The loop starts at 2 so the block checked at i - 1 is never the first one. For example,
        // the blocks a, =, b give only i = 2, and b is wrapped and indented. With fewer than three
        // blocks the range is empty.
        for (i in 2..size - 1) {
            if (nestedBlocks[i - 1].role == BlockRole.EQ) {
                nestedBlocks[i].myWrap = wrap
                nestedBlocks[i].myIndent = Indent.getContinuationIndent()
            }
        }
    }

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing?{
        return if (block1.role === BlockRole.EQ || block2.role === BlockRole.EQ) {
            context.makeSpace()
        }
        else super.decideSpacing(block1, block2)
    }
}
