/*
 * Holds the declarations between IS or AS and BEGIN or END of an Oracle package, marking each
 * declaration as an element and putting each one on its own line with no extra indent.
 */
package com.intellij.sql.dialects.oracle.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.stubs.IStubElementType
import com.intellij.sql.formatter.model.BlockRole
import com.intellij.sql.formatter.model.NONE_INDENT
import com.intellij.sql.formatter.model.SqlBlock
import com.intellij.sql.formatter.model.SqlRangeBlock
import com.intellij.sql.formatter.model.filter
import com.intellij.sql.psi.SqlCompositeElementTypes

internal class SqlOraPackageContentBlock : SqlRangeBlock() {
    override fun determineRole(node: ASTNode): BlockRole {
        val t = node.elementType
        // Stub-based element types and generic elements both count as declarations; all other
        // nodes get the base class role.
        return if (t is IStubElementType<*, *>) BlockRole.ELEMENT
        else if (t === SqlCompositeElementTypes.SQL_GENERIC_ELEMENT) BlockRole.ELEMENT else super.determineRole(node)
    }

    override fun defaultChildIndent(block: SqlBlock): Indent {
        // Children get no indent of their own, because the package block already indents this
        // whole content block one level.
        return NONE_INDENT
    }

    override fun userRequiresExpand(): Boolean {
        return true
    }

    override fun configureFormattingAttributes() {
        // The same ALWAYS wrap is given to every ELEMENT child, so each declaration starts a new
        // line.
        val w = makeWrap(WrapType.ALWAYS, false)
        for (block in nestedBlocks.filter(BlockRole.ELEMENT)) {
            block.myWrap = w
        }
    }
}
