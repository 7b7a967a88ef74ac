package com.intellij.sql.formatter

import com.intellij.application.options.CodeStyle
import com.intellij.formatting.Block
import com.intellij.formatting.FormattingContext
import com.intellij.formatting.FormattingMode
import com.intellij.formatting.FormattingModel
import com.intellij.formatting.FormattingModelBuilder
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.sql.formatter.model.AdjacentBlocks
import com.intellij.sql.formatter.model.SqlBlock
import com.intellij.sql.formatter.model.SqlCommentBlock
import com.intellij.sql.formatter.model.SqlFileRootBlock
import com.intellij.sql.formatter.model.SqlFormattingContext
import com.intellij.sql.formatter.model.SqlLeafBlock
import com.intellij.sql.formatter.model.SqlRootBlock
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings

/** Makes the formatting model of a SQL file: the blocks of its tree, grown, analysed and refined. */
class SqlFormattingModelBuilder : FormattingModelBuilder {
  /**
   * No document is given here, so the file's own text is used.
   */
  override fun createModel(formattingContext: FormattingContext): FormattingModel =
    makeModel(formattingContext.containingFile, formattingContext.formattingMode, null, formattingContext.formattingRange,
              formattingContext.codeStyleSettings)

  companion object {
    @JvmStatic
    fun makeModel(file: PsiFile, mode: FormattingMode, document: Document?, range: TextRange, settings: CodeStyleSettings?): FormattingModel {
      // A document's text is used when given, ahead of the file's.
      val text = document?.charsSequence ?: file.text
      val context = SqlFormattingContext(text, file, settings ?: CodeStyle.getSettings(file), SqlCodeStyleSettings::class.java, mode, range)
      val root = SqlFileRootBlock()
      // These steps run in this order over the whole tree before the model is handed out.
      root.setup(context, file.node)
      root.grow()
      root.analyze()
      root.refine()
      return SqlFormattingModel(root)
    }
  }
}

private class SqlFormattingModel(private val root: SqlRootBlock) : FormattingModel {
  override fun getRootBlock(): Block = root
}

/** The innermost block around the offset, with its nested blocks on both sides of the offset. */
fun findEnclosingBlocks(root: SqlRootBlock, offset: Int): AdjacentBlocks {
  var parent: SqlBlock = root
  while (true) {
    // A level is grown before it is searched, so its nested blocks are there.
    parent.grow()
    var block1: SqlBlock? = null
    var block2: SqlBlock? = null
    var inside: SqlBlock? = null
    for (b in parent.nestedBlocks) {
      val r = b.range
      when {
        // A block ending at the offset lies before it, and one starting there lies after it. For
        // example, blocks [0,5) and [5,9) at offset 5 give block1 [0,5) and block2 [5,9). Only a
        // block strictly around the offset is entered.
        r.endOffset <= offset -> block1 = b
        r.startOffset >= offset -> { block2 = b; break }
        else -> { inside = b; break }
      }
    }
    // The offset falls between nested blocks, or there are none, so the parent encloses it; either
    // neighbour may be null.
    if (inside == null) return AdjacentBlocks(parent, block1, block2, false)
    // A leaf around the offset is both neighbours, and same is true.
    if (inside is SqlLeafBlock || inside.isLeaf) return AdjacentBlocks(parent, inside, inside, true)
    parent = inside
  }
}

/** At the end of a block that is not complete, the new line belongs inside it: goes down to its last nested block. */
fun adjustEnclosingBlocks(blocks: AdjacentBlocks): AdjacentBlocks {
  var result = blocks
  // This only runs while the offset follows the last block and nothing comes after it.
  while (!result.same && result.block2 == null) {
    val block1 = result.block1 ?: break
    // A leaf, or a block whose tail is complete, ends the descent; the new line goes after it.
    if (block1 is SqlLeafBlock || block1.tailCompleted()) break
    block1.grow()
    // Empty blocks hold no text, so the last non-empty one becomes the new neighbour. If there is
    // none, the descent stops.
    val last = block1.nestedBlocks.lastOrNull { !it.range.isEmpty } ?: break
    result = AdjacentBlocks(block1, last, null, false)
  }
  return result
}

/** Inside a comment a new line keeps the comment's indent; inside any other token it is left to the platform. */
fun getLineIndentInsideLeaf(blocks: AdjacentBlocks, offset: Int): String? {
  val leaf = blocks.block1 as? SqlCommentBlock ?: return null
  // At the comment's very start the line comes before the comment, so it is left to the platform;
  // past the start it takes the comment's indent.
  return if (offset > leaf.range.startOffset) leaf.context.currIndentOf(leaf) else null
}
