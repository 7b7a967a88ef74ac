package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

class SqlQueryBlock(
    node: ASTNode,
    val settings: SqlFormatterSettings,
    wrap: Wrap?,
    indent: Indent?,
    alignment: ApparentAlignments?,
    operationAlignments: Map<IElementType, Alignment>?
) : SqlNodeBlock(node, wrap, indent, operationAlignments, ApparentAlignments.copy(alignment)) {

    /**
     * Each flag starts false until the block sets it.
     */
    private var isSubQuery = false
    private var isInsert = false
    private var isUnion = false
    private var isAllowedToCollapse = false
    private var commonFirstWordRightAlign: Alignment? = null

    /**
     * Shared by every block; reading any of these before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var nodesToFlatten: Set<IElementType>
        private lateinit var sectionMarkers: Set<IElementType>
        /**
         * Internal rather than private, so other code in the module can read the join words.
         */
        internal lateinit var tableJoinWords: Set<IElementType>
        private lateinit var unionStartWords: Set<IElementType>
        private lateinit var unionGluedWords: Set<IElementType>
        private lateinit var limitStopMarker: Set<IElementType>
        private lateinit var commonPatterns: List<FlowPattern>
        private lateinit var insertIntoTogetherPatterns: List<FlowPattern>
        private lateinit var insertIntoSeparatedPatterns: List<FlowPattern>
        private lateinit var postgresQueryPatterns: List<FlowPattern>
    }
}
