/*
 * Formats an ALTER TABLE statement and counts each alter instruction child as an ELEMENT while
 * roles are assigned. configureFormattingAttributes gives every instruction one shared wrap,
 * indent and alignment taken from the table settings. Inside each instruction's column definition,
 * it shares alignments among the type, nullability and default sub-blocks so they line up across
 * instructions. All alignments except the one on column bodies need at least two counted elements.
 * Spacing keeps commas tight and, under DO_NOT_WRAP, uses automatic spacing before instructions.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.sql.psi.SqlCompositeElementTypes

class SqlAlterTableBlock : SqlDdlStatementBlock() {
    /**
     * Incremented in countRole once per ELEMENT role, so it must be complete before
     * configureFormattingAttributes reads it for the at-least-two checks.
     */
    private var countOfElements = 0

    override fun determineRole(node: ASTNode) = when (node.elementType) {
        SqlCompositeElementTypes.SQL_ALTER_INSTRUCTION -> BlockRole.ELEMENT
        else -> super.determineRole(node)
    }

    override fun countRole(role: BlockRole) {
        super.countRole(role)
        if (role === BlockRole.ELEMENT) countOfElements++
    }

    override fun configureFormattingAttributes() {
        val sql = context.sql
        // Only a wrap setting of 1 produces an ALWAYS wrap on the instructions; any other value
        // leaves wrap null.
        val toWrap = sql.TABLE_ALTER_INSTRUCTION_WRAP == 1
        val toIndent = sql.TABLE_ALTER_INSTRUCTION_INDENT
        val toAlign = sql.TABLE_ALTER_INSTRUCTION_ALIGN && countOfElements >= 2

        val toAlignTypes = sql.TABLE_TYPES_ALIGN && countOfElements >= 2
        val toAlignNullabilities = sql.TABLE_NULLABILITIES_ALIGN && countOfElements >= 2
        val toAlignDefaults = sql.TABLE_DEFAULTS_ALIGN && countOfElements >= 2

        val indent: Indent = if (toIndent) NORMAL_INDENT else NONE_INDENT
        val wrap: Wrap? = if (toWrap) makeWrap(WrapType.ALWAYS) else null
        val align: Alignment? = if (toAlign) makeLeftAlignment() else null
        val typeAlign: Alignment? = if (toAlignTypes) makeLeftAlignmentBS() else null
        val nullAlign: Alignment? = if (toAlignNullabilities) makeLeftAlignmentBS() else null
        // defaults are aligned separately depending on whether a nullability clause precedes them
        val defaultNoNull: Alignment? = if (toAlignDefaults) makeLeftAlignmentBS() else null
        val defaultAfterNull: Alignment? = if (toAlignDefaults) makeLeftAlignmentBS() else null
        val instrs = nestedBlocks.filter<SqlAlterInstructionBlock>()
        for (instr in instrs) {
            instr.myWrap = wrap
            instr.myIndent = indent
            instr.myAlign = align
            // With no type, nullability or default alignment enabled, there is nothing to set
            // inside the instruction, so its inner elements are not visited.
            if (!toAlignTypes && !toAlignNullabilities && !toAlignDefaults) continue
            val inners = instr.nestedBlocks.filter<SqlAlterInnerElementBlock>()
            for (inner in inners) {
                // Inner elements without a SqlColumnBlock child are skipped.
                val column = inner.nestedBlocks.firstOrNull { it is SqlColumnBlock } as? SqlColumnBlock ?: continue
                // Defaults after a nullability block join defaultAfterNull, and defaults with no
                // nullability block before them join defaultNoNull. For example, a column whose
                // blocks are type, nullability, default puts its default in defaultAfterNull.
                var wasNull = false
                for (bb in column.nestedBlocks) {
                    when {
                        bb.role == BlockRole.TYPE -> bb.myAlign = typeAlign
                        bb is SqlColumnNullabilityBlock -> {
                            wasNull = true
                            bb.myAlign = nullAlign
                        }
                        bb is SqlColumnDefaultBlock -> bb.myAlign = if (wasNull) defaultAfterNull else defaultNoNull
                    }
                }
            }
        }

        // Column body blocks get their own shared alignment whenever TABLE_TYPES_ALIGN is set,
        // without the two-element check applied to typeAlign.
        if (sql.TABLE_TYPES_ALIGN) {
            val align = makeLeftAlignmentBS()
            val bodies = instrs.flatten { it.nestedBlocks }
                .filter<SqlAlterInnerElementBlock>()
                .flatten { it.nestedBlocks }
                .filter<SqlColumnBlock>()
                .flatten { it.nestedBlocks }
                .filter(BlockRole.BODY)
            for (body in bodies) body.myAlign = align
        }
    }

    /**
     * Expansion is requested for a wrap setting of 1 or DO_NOT_WRAP.
     */
    override fun userRequiresExpand() = context.sql.TABLE_ALTER_INSTRUCTION_WRAP == 1 ||
            context.sql.TABLE_ALTER_INSTRUCTION_WRAP == CommonCodeStyleSettings.DO_NOT_WRAP

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
        // No space goes before a comma. Under DO_NOT_WRAP, instructions get automatic spacing, and
        // every other pair falls back to the inherited rules.
        return if (block2 is SqlComma) {
            context.makeNoSpace(false)
        } else if (block2 is SqlAlterInstructionBlock && context.sql.TABLE_ALTER_INSTRUCTION_WRAP == CommonCodeStyleSettings.DO_NOT_WRAP) {
            context.makeAutoSpacing(true)
        } else super.decideSpacing(block1, block2)
    }
}
