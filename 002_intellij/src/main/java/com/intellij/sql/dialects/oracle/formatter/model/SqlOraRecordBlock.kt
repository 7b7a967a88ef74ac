/*
 * Formats an Oracle RECORD type body as the RECORD keyword followed by the parenthesised field
 * list. The list is expanded only when the original text already spread it over several lines.
 */
package com.intellij.sql.dialects.oracle.formatter.model

import com.intellij.sql.formatter.model.BlockRole.NOTHING
import com.intellij.sql.formatter.model.FlowPattern
import com.intellij.sql.formatter.model.SingletonPattern
import com.intellij.sql.formatter.model.SqlKeyword
import com.intellij.sql.formatter.model.SqlNodeBlock
import com.intellij.sql.formatter.model.SqlTableParenthesizedColumnsSection
import com.intellij.sql.formatter.model.StartStopPattern
import com.intellij.sql.formatter.model.matchType
import com.intellij.sql.psi.SqlCommonKeywords.SQL_RECORD
import com.intellij.sql.psi.SqlCommonTokens.SQL_LEFT_PAREN
import com.intellij.sql.psi.SqlCommonTokens.SQL_RIGHT_PAREN

class SqlOraRecordBlock : SqlNodeBlock() {
    /**
     * Column section that asks to be expanded only when the original field list already spans more
     * than one line.
     */
    private class SqlOraRecordParenthesizedColumnsSection : SqlTableParenthesizedColumnsSection() {
        var isMultiLine = false

        override fun analyseOriginalCodeStyle() {
            super.analyseOriginalCodeStyle()
            // Checks whether this section's source text contains a line break; for example, (a
            // NUMBER, b DATE) on one line gives false and stays compact. This must run before
            // userRequiresExpand, which otherwise sees the default false.
            isMultiLine = context.textContains(range, '\n')
        }

        override fun userRequiresExpand(): Boolean {
            return isMultiLine
        }
    }

    override fun flowPatterns(): List<FlowPattern> {
        return patterns
    }

    companion object {
        /**
         * RECORD moves the flow from state 0 to 1 and the parenthesised list from 1 to 8; neither
         * child is given a special role.
         */
        val patterns: List<FlowPattern> = listOf(
            SingletonPattern(
                0,
                1,
                matchType(SQL_RECORD),
                role = NOTHING
            ) { SqlKeyword() },
            StartStopPattern(
                1,
                8,
                matchType(SQL_LEFT_PAREN),
                matchType(SQL_RIGHT_PAREN),
                role = NOTHING
            ) { SqlOraRecordParenthesizedColumnsSection() }
        )
    }
}
