/*
 * Computes the indent for a new line at a caret offset in a SQL dialect file. It builds a
 * formatting model over only the characters around the offset and asks the parent of the blocks
 * enclosing that offset. A non-SQL file yields an empty string. Disabled formatting, a model whose
 * root is not a SqlRootBlock, or a missing parent all yield DO_NOT_ADJUST. When both enclosing
 * blocks are the same leaf block, getLineIndentInsideLeaf decides instead.
 */
package com.intellij.sql.formatter

import com.intellij.formatting.FormattingMode
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.intellij.sql.fitInto
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.formatter.model.SqlLeafBlock
import com.intellij.sql.formatter.model.SqlRootBlock
import com.intellij.sql.formatter.settings.SqlCodeStyles
import com.intellij.sql.psi.SqlFile

class SqlLineIndentProvider : LineIndentProvider {

    override fun isSuitableFor(language: Language?) = language is SqlLanguageDialect

    override fun getLineIndent(project: Project, editor: Editor, language: Language?, offset: Int): String? {
        val document = editor.document
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        // The document is committed first so the PSI file, and the model built from it, reflects
        // the text just typed.
        psiDocumentManager.commitDocument(document)
        val file = psiDocumentManager.getPsiFile(document) as? SqlFile ?: return ""
        val sqlSettings = SqlCodeStyles.getSqlSettings(file)
        if (sqlSettings.DISABLE_FORMATTING) return LineIndentProvider.DO_NOT_ADJUST

        val docLength = document.textLength
        // The range covers one character on either side of the offset, each end kept within
        // 0..docLength by fitInto, so only the blocks near the caret are modelled.
        val rangeOfInterest = TextRange(
            (offset - 1).fitInto(0..docLength),
            (offset + 1).fitInto(0..docLength)
        )
        val model = SqlFormattingModelBuilder.makeModel(file, FormattingMode.ADJUST_INDENT_ON_ENTER, document, rangeOfInterest, null)
        val rootBlock = model.rootBlock as? SqlRootBlock ?: return LineIndentProvider.DO_NOT_ADJUST
        var enclosedBlocks = findEnclosingBlocks(rootBlock, offset)
        // The raw result of findEnclosingBlocks goes through adjustEnclosingBlocks before its
        // parent and leaf status are read.
        enclosedBlocks = adjustEnclosingBlocks(enclosedBlocks)
        val parent = enclosedBlocks.parent
        if (parent == null) return LineIndentProvider.DO_NOT_ADJUST

        if (enclosedBlocks.same && enclosedBlocks.block1 is SqlLeafBlock) {
            return getLineIndentInsideLeaf(enclosedBlocks, offset)
        }
        return parent.getNewLineIndent(enclosedBlocks) ?: LineIndentProvider.DO_NOT_ADJUST
    }

}
