/*
 * Lays out an Oracle CREATE PACKAGE or package body statement as child blocks matched by flow
 * patterns: a header, the AS or IS keyword, the declaration content, an optional BEGIN
 * initialisation section and the closing END. As children are matched, considerBlock stores each
 * one by role in a private field. configureFormattingAttributes then reads those fields to give
 * each part its wrap and indent, so it depends on considerBlock having seen the children first.
 * The block always asks to be expanded.
 */
package com.intellij.sql.dialects.oracle.formatter.model

import com.intellij.formatting.WrapType
import com.intellij.psi.tree.IElementType
import com.intellij.sql.formatter.model.BlockRole.AMENDMENT
import com.intellij.sql.formatter.model.BlockRole.AS
import com.intellij.sql.formatter.model.BlockRole.BODY
import com.intellij.sql.formatter.model.BlockRole.FOOT
import com.intellij.sql.formatter.model.BlockRole.HEAD
import com.intellij.sql.formatter.model.BlockRole.SUFFIX
import com.intellij.sql.formatter.model.FlowPattern
import com.intellij.sql.formatter.model.NONE_INDENT
import com.intellij.sql.formatter.model.NORMAL_INDENT
import com.intellij.sql.formatter.model.SimplePattern
import com.intellij.sql.formatter.model.SingletonPattern
import com.intellij.sql.formatter.model.SqlBlock
import com.intellij.sql.formatter.model.SqlCodeFlowBlock
import com.intellij.sql.formatter.model.SqlKeyword
import com.intellij.sql.formatter.model.SqlNodeBlock
import com.intellij.sql.formatter.model.SqlRangeBlock
import com.intellij.sql.formatter.model.UntilPattern
import com.intellij.sql.formatter.model.matchType
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_PACKAGE_REFERENCE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_TYPE_REFERENCE
import com.intellij.sql.psi.SqlTokens.ORAP_LINE_COMMENT
import com.intellij.sql.psi.SqlTokens.SQL_AS
import com.intellij.sql.psi.SqlTokens.SQL_BEGIN
import com.intellij.sql.psi.SqlTokens.SQL_BLOCK_COMMENT
import com.intellij.sql.psi.SqlTokens.SQL_BODY
import com.intellij.sql.psi.SqlTokens.SQL_CREATE
import com.intellij.sql.psi.SqlTokens.SQL_END
import com.intellij.sql.psi.SqlTokens.SQL_IS
import com.intellij.sql.psi.SqlTokens.SQL_LINE_COMMENT
import com.intellij.sql.psi.SqlTokens.SQL_OR
import com.intellij.sql.psi.SqlTokens.SQL_PACKAGE
import com.intellij.sql.psi.SqlTokens.SQL_REPLACE
import com.intellij.sql.psi.SqlTokens.SQL_TYPE

class SqlOraPackageBlock : SqlNodeBlock() {
    /**
     * Each field holds the child for one part of the statement, or stays null when the text lacks
     * that part; the configuring step skips null parts.
     */
    private var headBlock: SqlBlock? = null
    private var asBlock: SqlBlock? = null
    private var contentBlock: SqlOraPackageContentBlock? = null
    private var initBeginBlock: SqlBlock? = null
    private var initFlowBlock: SqlBlock? = null
    private var footBlock: SqlBlock? = null
    override fun flowPatterns(): List<FlowPattern> {
        return patterns
    }

    /**
     * For HEAD, AS, BODY and FOOT only the first matching child is kept, and a BODY child is kept
     * only if it is a package content block; any other role falls through to the base class.
     */
    override fun considerBlock(block: SqlBlock) {
        when (block.role) {
            HEAD -> if (headBlock == null) headBlock = block
            AS -> if (asBlock == null) asBlock = block
            BODY -> if (contentBlock == null && block is SqlOraPackageContentBlock) contentBlock = block
            FOOT -> if (footBlock == null) footBlock = block
            // The BEGIN keyword and the code after it both carry the AMENDMENT role, so they are
            // told apart by class; a later match of either kind replaces an earlier one.
            AMENDMENT -> if (block is SqlCodeFlowBlock) initFlowBlock = block else if (block is SqlKeyword) initBeginBlock =
                block
            else -> super.considerBlock(block)
        }
    }

    /**
     * One ALWAYS wrap is shared by the content, BEGIN, initialisation code and footer, so each
     * starts on its own line; the header gets no wrap, and every part keeps its current alignment.
     */
    override fun configureFormattingAttributes() {
        val w = makeWrap(WrapType.ALWAYS)
        if (headBlock != null) headBlock!!.setAttributes(null, NONE_INDENT, headBlock!!.myAlign)
        // AS or IS moves to a new line only when the ROUTINE_AS_WRAP setting is on; otherwise it
        // stays after the header.
        if (asBlock != null) asBlock!!.setAttributes(if (context.sql.ROUTINE_AS_WRAP) w else null,
            NONE_INDENT,
            asBlock!!.myAlign)
        // Only the declaration content and the initialisation code are indented one level; the
        // header, AS, BEGIN and END stay at the statement's own indent.
        if (contentBlock != null) contentBlock!!.setAttributes(w, NORMAL_INDENT, contentBlock!!.myAlign)
        if (initBeginBlock != null) initBeginBlock!!.setAttributes(w, NONE_INDENT, initBeginBlock!!.myAlign)
        if (initFlowBlock != null) initFlowBlock!!.setAttributes(w, NORMAL_INDENT, initFlowBlock!!.myAlign)
        if (footBlock != null) footBlock!!.setAttributes(w, NONE_INDENT, footBlock!!.myAlign)
    }

    override fun userRequiresExpand(): Boolean {
        return true
    }

    /**
     * The statement counts as incomplete until some child carries the SUFFIX role.
     */
    override fun isIncomplete(): Boolean = !hasRole(SUFFIX)

    companion object {
        // Tokens that may follow CREATE within the header, so text such as CREATE OR REPLACE
        // PACKAGE BODY pkg, with comments in between, becomes one head block.
        private val headerContinueElementTypes: Set<IElementType> = setOf(
            SQL_OR,
            SQL_REPLACE,
            SQL_TYPE,
            SQL_PACKAGE,
            SQL_BODY,
            SQL_TYPE_REFERENCE,
            SQL_PACKAGE_REFERENCE,
            SQL_LINE_COMMENT,
            ORAP_LINE_COMMENT,
            SQL_BLOCK_COMMENT
        )
        // The two leading numbers of each pattern are the flow state it starts from and the state
        // it leads to. Tracing CREATE PACKAGE BODY p IS ... BEGIN ... END p: the header goes from
        // 0 to 1, and IS goes from 1 to 2. The declarations run in state 2 until BEGIN or END, and
        // BEGIN goes from 2 to 8. The initialisation code runs until END, and END with its label
        // goes from 8 to 9. Without BEGIN, END goes straight from 2 to 9.
        private val patterns = listOf(
            SimplePattern(
                0,
                1,
                matchType(SQL_CREATE),
                matchType(headerContinueElementTypes),
                false,
                role = HEAD
            ) { SqlRangeBlock() },
            SingletonPattern(
                1,
                2,
                matchType(SQL_AS, SQL_IS),
                role = AS
            ) { SqlKeyword() },
            UntilPattern(
                2,
                2,
                matchType(SQL_BEGIN, SQL_END),
                orToTheEnd = true,
                role = BODY
            ) { SqlOraPackageContentBlock() },
            SingletonPattern(
                2,
                8,
                matchType(SQL_BEGIN),
                role = AMENDMENT
            ) { SqlKeyword() },
            UntilPattern(
                8,
                8,
                matchType(SQL_END),
                orToTheEnd = true,
                role = AMENDMENT
            ) { SqlCodeFlowBlock() },
            SimplePattern(
                2,
                9,
                matchType(SQL_END),
                matchType(SQL_LABEL_BACK_REFERENCE),
                false,
                role = FOOT
            ) { SqlRangeBlock() },
            SimplePattern(
                8,
                9,
                matchType(SQL_END),
                matchType(SQL_LABEL_BACK_REFERENCE),
                false,
                role = FOOT
            ) { SqlRangeBlock() }
        )
    }
}
