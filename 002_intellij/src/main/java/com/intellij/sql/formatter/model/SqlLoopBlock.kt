/*
 * Lays out a loop construct. considerBlock collects the label, head, prefix, body and suffix
 * children by their roles. analyseOriginalCodeStyle records whether the source had a line break
 * between head and prefix. configureFormattingAttributes then picks the with-head or headless
 * layout and gives every part one shared wrap. The configuration reads fields that start as null
 * and false, so the collecting and analysis steps have to run before it.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType

sealed class SqlLoopBlock : SqlNodeBlock() {
  private var myLabel: SqlBlock? = null
  private var myHead: SqlBlock? = null
  protected var myPrefix: SqlBlock? = null
  private var myBody: SqlCodeFlowBlock? = null
  private var mySuffix: SqlBlock? = null

  private var prefixIsWrapped = false

  override fun considerBlock(block: SqlBlock) {
    super.considerBlock(block)

    when (block.role) {
      BlockRole.ALIAS1 -> if (myLabel == null) myLabel = block
      BlockRole.HEAD -> if (myHead == null) myHead = block
      BlockRole.PREFIX -> if (myPrefix == null) myPrefix = block
      // A body child is kept only if it is a SqlCodeFlowBlock; any other body child is ignored
      // here.
      BlockRole.BODY -> if (myBody == null && block is SqlCodeFlowBlock) myBody = block
      // Unlike the other roles, where the first child wins, each later SUFFIX child replaces the
      // earlier one, so the last suffix is kept.
      BlockRole.SUFFIX -> mySuffix = block
      else -> {}
    }
  }

  override fun analyseOriginalCodeStyle() {
    super.analyseOriginalCodeStyle()

    val theHead = myHead ?: return
    val thePrefix = myPrefix ?: return

    // If either the head or the prefix is missing, the method returns early and prefixIsWrapped
    // stays false.
    prefixIsWrapped = context.textContains(theHead.range.endOffset, thePrefix.range.startOffset, '\n')
  }

  override fun configureFormattingAttributes() {
    if (myHead != null) {
      configureFormattingAttributesWithHead()
    }
    else {
      configureFormattingAttributesWithoutHead()
    }
  }

  private fun configureFormattingAttributesWithHead() {
    val theHead = myHead ?: return
    val thePrefix = myPrefix
    val theBody = myBody
    val theSuffix = mySuffix

    // Any one of three conditions forces ALWAYS: the original prefix break is kept, collapsing is
    // turned off, or the shape is already multi-row. With collapse on, no break and an undecided
    // shape, the wrap is CHOP_DOWN_IF_LONG.
    val toWrap = (prefixIsWrapped && context.keepLineBreaks) || !context.sql.IMP_LOOP_COLLAPSE || shape === BlockShape.DECIDED_TO_MULTI_ROWS
    val wrap: Wrap? = makeWrap(if (toWrap) WrapType.ALWAYS else WrapType.CHOP_DOWN_IF_LONG, false)

    myLabel?.also {
      it.myWrap = wrap
      it.myIndent = NONE_INDENT
      it.myAlign = it.myAlign
    }
    theHead.also {
      it.myWrap = wrap
      it.myIndent = NONE_INDENT
      it.myAlign = it.myAlign
    }

    // In this branch the prefix gets only a normal indent and keeps its own wrap. The suffix
    // indents like the body only when IMP_LOOP_END_INDENT is set.
    if (!context.sql.IMP_LOOP_LOOP_WRAP && (!prefixIsWrapped || !context.keepLineBreaks)) {
      thePrefix?.myIndent = NORMAL_INDENT
      theBody?.also {
        it.myWrap = wrap
        it.myIndent = NORMAL_INDENT
        it.myAlign = it.myAlign
      }
      theSuffix?.also {
        it.myWrap = wrap
        it.myIndent = if (context.sql.IMP_LOOP_END_INDENT) NORMAL_INDENT else NONE_INDENT
        it.myAlign = it.myAlign
      }

    }
    else {
      // With IMP_LOOP_LOOP_INDENT and indentSize 4, the body gets 8 spaces and the prefix one
      // normal level.
      val bodyIndent: Indent = if (context.sql.IMP_LOOP_LOOP_INDENT) Indent.getSpaceIndent(context.indentSize * 2)
      else NORMAL_INDENT

      val prefixIndent: Indent = if (context.sql.IMP_LOOP_LOOP_INDENT) NORMAL_INDENT else NONE_INDENT

      thePrefix?.also {
        it.myWrap = wrap
        it.myIndent = prefixIndent
        it.myAlign = it.myAlign
      }
      theBody?.also {
        it.myWrap = wrap
        it.myIndent = bodyIndent
        it.myAlign = it.myAlign
      }
      theSuffix?.also {
        it.myWrap = wrap
        // Depending on IMP_LOOP_END_INDENT, the suffix lines up with either the body or the
        // prefix.
        it.myIndent = if (context.sql.IMP_LOOP_END_INDENT) bodyIndent else prefixIndent
        it.myAlign = it.myAlign
      }
    }
  }

  private fun configureFormattingAttributesWithoutHead() {

    val wrap: Wrap? = makeWrap(if (context.sql.IMP_LOOP_COLLAPSE) WrapType.CHOP_DOWN_IF_LONG else WrapType.ALWAYS, false)

    myLabel?.also {
      it.myWrap = wrap
      it.myIndent = NONE_INDENT
      it.myAlign = it.myAlign
    }
    myPrefix?.also {
      it.myWrap = wrap
      it.myIndent = NONE_INDENT
      it.myAlign = it.myAlign
    }
    myBody?.also {
      it.myWrap = wrap
      it.myIndent = NORMAL_INDENT
      it.myAlign = it.myAlign
    }
    mySuffix?.also {
      it.myWrap = wrap
      it.myIndent = if (context.sql.IMP_LOOP_END_INDENT) NORMAL_INDENT else NONE_INDENT
      it.myAlign = it.myAlign
    }
  }

  override fun userRequiresExpand(): Boolean = !context.sql.IMP_LOOP_COLLAPSE
}
