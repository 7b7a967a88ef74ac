package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlTokens
import com.intellij.util.containers.JBIterable

class SqlQueryBlock(node: ASTNode, wrap: Wrap?, context: SqlFormattingContext, align: Alignment?)
  : SqlNodeBlock(node, wrap, context, align) {
  companion object {
    private val commonPatterns: List<FlowPattern> = emptyList()
  }

  var commonFirstWordRightAlign: Alignment? = null

  private interface SectionElement {
    fun isEgyptian(): Boolean = false
  }

  private abstract class WordAndListSection(node: ASTNode, parent: SqlQueryBlock) : QuerySection(node, parent) {
    protected companion object {
      val commonPatterns: List<FlowPattern> = emptyList()
    }

    protected var commaPlace: Int = 0
    private var countOfElements = 0
    private var countOfDelimiters = 0
    private var countOfLineComments = 0

    override fun configureFormattingAttributes() {
      val s = context.sql
      var firstIsAllOrDistinct = false
      val wrapFirst = determineWrapFirstElement()
      // When commaPlace is 4, no wraps are assigned here and the children keep the wraps they
      // already have.
      if (commaPlace != 4) {
        val type: WrapType?
        type = if (shape === BlockShape.DECIDE_LATER)
          when (userWrapSetting()) {
            1, 2 -> WrapType.CHOP_DOWN_IF_LONG
            3 -> WrapType.NORMAL
            else -> if (countOfElements <= userNumberOfElementsToKeepCollapsed()) null else WrapType.NORMAL
          }
        else if (shape === BlockShape.DECIDED_TO_MULTI_ROWS)
          when (userWrapSetting()) {
            1, 2 -> WrapType.ALWAYS
            else -> WrapType.NORMAL
          }
        else
          null

        val w = makeWrap(type)
        val dontWrap = Wrap.createWrap(WrapType.NONE, false)!!
        var k = 0
        for (b in nestedBlocks) {
          when (b.role) {
            // k counts ELEMENT blocks only. The first element wraps only when wrapFirst is set,
            // and the second may wrap after a leading select option.
            BlockRole.ELEMENT -> when (++k) {
              1 -> {
                b.myWrap = if (wrapFirst) w else dontWrap
                if (SqlFormattingModelFun.primaryElementType(b) === SqlCompositeElementTypes.SQL_SELECT_OPTION) {
                  firstIsAllOrDistinct = true
                }
              }
              2 -> if (firstIsAllOrDistinct && context.sql.SELECT_NEW_LINE_AFTER_ALL_DISTINCT) b.myWrap = w else b.myWrap = if (commaLast) w else dontWrap
              else -> b.myWrap = if (commaLast) w else dontWrap
            }
            BlockRole.DELIMITER -> b.myWrap = if (comma1st) w else dontWrap
            BlockRole.AMENDMENT -> b.myIndent = CONTINUATION_INDENT
            else -> {
            }
          }
        }
      }

      if (commaPlace == 1) {
        if (wrapFirst) {
          if (s.QUERY_ALIGN_ELEMENTS) {
            val indentSize = context.indentSize
            val iE = Indent.getNormalIndent(s.QUERY_TRUE_INDENT)
            // With an indent size of 4, delimiters get 2 spaces and elements get 4. Sizes below 2
            // would give a negative width, so delimiters get no indent instead.
            val iD = if (indentSize >= 2) Indent.getSpaceIndent(indentSize - 2, s.QUERY_TRUE_INDENT) else NONE_INDENT

            val block = SqlFormattingModelFun.find(nestedBlocks, BlockRole.ELEMENT)
            if (block != null) block.myIndent = iE

            for (b in SqlFormattingModelFun.filter(nestedBlocks, BlockRole.DELIMITER, BlockRole.LINE_COMMENT)) {
              b.myIndent = iD
            }
          } else {
            for (b in SqlFormattingModelFun.filter(nestedBlocks, BlockRole.ELEMENT, BlockRole.DELIMITER, BlockRole.LINE_COMMENT)) {
              b.myIndent = NORMAL_INDENT
            }
          }
        } else {
          // Indents delimiters by prefixLength minus delimiterLength. For a 6-character prefix and
          // a 1-character comma that is 5 spaces.
          val i = if (userElementsLineSetting() == 1) Indent.getSpaceIndent(prefixLength - delimiterLength, true) else Indent.getNormalIndent(true)
          for (b in SqlFormattingModelFun.filter(nestedBlocks, BlockRole.DELIMITER, BlockRole.LINE_COMMENT)) {
            b.myIndent = i
          }
        }
      } else {
        // True indent applies only when the section holds more than one element or delimiter in
        // total.
        val i = Indent.getNormalIndent(s.QUERY_TRUE_INDENT && countOfElements + countOfDelimiters > 1)
        for (b in SqlFormattingModelFun.filter(nestedBlocks, BlockRole.ELEMENT, BlockRole.LINE_COMMENT)) {
          b.myIndent = i
        }
        val i2 = Indent.getContinuationIndent()
        for (b in SqlFormattingModelFun.filter(nestedBlocks, BlockRole.DELIMITER)) {
          b.myIndent = i2
        }
      }

      if (toAlignElements()) {
        if (comma1st) {
          if (!wrapFirst && !firstIsAllOrDistinct) {
            var alignForDelimiter: Alignment?
            if (prefixSize == 1) {
              // A one-word prefix shares the query's right alignment so delimiters line up across
              // sections. A fresh alignment is used when none is set.
              alignForDelimiter = thisQuery.commonFirstWordRightAlign
              if (alignForDelimiter == null) alignForDelimiter = SqlFormattingModelFun.makeRightAlignment()
            } else {
              alignForDelimiter = SqlFormattingModelFun.makeRightAlignment()
            }

            for (b in SqlFormattingModelFun.filter(nestedBlocks, BlockRole.PREFIX, BlockRole.DELIMITER)) {
              val lastLeafBlock = b.lastLeafBlock ?: continue
              lastLeafBlock.myAlign = alignForDelimiter
            }
          } else {
            val alignForDelimiter = SqlFormattingModelFun.makeRightAlignment()
            val alignForElements = SqlFormattingModelFun.makeLeftAlignmentBS()
            for (b in nestedBlocks) {
              when (b.role) {
                BlockRole.ELEMENT, BlockRole.LINE_COMMENT -> b.myAlign = alignForElements
                BlockRole.DELIMITER -> {
                  val lastLeafBlock = b.lastLeafBlock ?: continue
                  lastLeafBlock.myAlign = alignForDelimiter
                }
                else -> {
                }
              }
            }
          }
        } else {
          var a: Alignment? = SqlFormattingModelFun.makeLeftAlignment()
          // If the block right after the prefix is a line comment, it shares one alignment with
          // the elements. Requiring at least 3 blocks keeps index 1 in range.
          if (countOfLineComments > 0 && countOfElements > 0 && nestedBlocks.size >= 3) {
            val b = nestedBlocks[1] as SqlBlock
            if (b is SqlLineCommentBlock) {
              a = SqlFormattingModelFun.makeLeftAlignmentBS()
              b.myAlign = a
            }
          }
          for (b in SqlFormattingModelFun.filter(nestedBlocks, BlockRole.ELEMENT)) {
            b.myAlign = a
          }

          for (b in JBIterable.from(nestedBlocks).filter(SqlLineCommentBlock::class.java)
              .filter { it.isWholeString() }) {
            b.myAlign = a
          }
        }
      }

      tabifyContent()

      if (s.QUERY_ALIGN_LINE_COMMENTS) {
        val a = SqlFormattingModelFun.makeLeftAlignmentBS()
        for (b in JBIterable.from(nestedBlocks).filter(SqlLineCommentBlock::class.java).filter { !it.isWholeString() }) {
          // Comments already aligned with the elements keep that alignment.
          if (b.myAlign == null) b.myAlign = a
        }
      }
    }

    protected open fun determineWrapFirstElement(): Boolean {
      return userElementsLineSetting() == 101
    }

    protected open fun toAlignElements(): Boolean {
      return context.sql.QUERY_ALIGN_ELEMENTS
    }

    protected open fun tabifyContent() {
    }

    open fun userNumberOfElementsToKeepCollapsed(): Int {
      // A setting of 101 or more keeps no elements collapsed; otherwise one element may stay on
      // the prefix line.
      return if (userElementsLineSetting() >= 101) 0 else 1
    }

    override fun userRequiresExpand(): Boolean {
      // A query that is allowed to collapse never forces this section to expand.
      if (thisQuery.isAllowedToCollapse) return false
      return countOfElements > userNumberOfElementsToKeepCollapsed() && userWrapSetting() == 1 ||
        countOfElements >= 1 && userElementsLineSetting() >= 101
    }

    override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {
      val r1 = block1.role
      val r2 = block2.role
      val y1 = block1 is SectionElement && block1.isEgyptian()
      val y2 = block2 is SectionElement && block2.isEgyptian()
      if (r1 === BlockRole.PREFIX && determineWrapFirstElement() &&
          shape === BlockShape.DECIDED_TO_MULTI_ROWS) {
        val firstLeafBlock = block2.firstLeafBlock
        // A leading asterisk, or an element flagged by isEgyptian, stays on the prefix line.
        if (firstLeafBlock?.elementType != SqlTokens.SQL_ASTERISK && !y2) {
          return context.makeBreak()
        }
      }
      if (r1 === BlockRole.ELEMENT && block1.shape === BlockShape.DECIDED_TO_MULTI_ROWS && !y1 && comma1st) {
        return context.makeBreak()
      }

      if (r2 === BlockRole.ELEMENT && block2.shape === BlockShape.DECIDED_TO_MULTI_ROWS && !y2 && commaLast && r1 !== BlockRole.PREFIX) {
        return context.makeBreak()
      }

      if (block1 is SqlComma) {
        val wrapSetting = userWrapSetting()
        return if (comma1st)
          context.makeSpace(keepLineBreaks = false)
        else if (commaLast)
          // Existing line breaks after a comma are kept only for wrap settings 0 or 3, and only
          // when context.klb is set.
          context.makeSpace(keepLineBreaks = (wrapSetting == 0 || wrapSetting == 3) && context.klb)
        else
          context.makeSafeSpacing()
      }

      if (block2 is SqlComma) {
        if (shape === BlockShape.DECIDED_TO_MULTI_ROWS && comma1st && SqlFormattingModelFun.isAlways(block2.myWrap)) {
          return context.makeBreak()
        }
        return context.makeNoSpace()
      }

      return super.decideSpacing(block1, block2)
    }

    override fun getChildAttributesForNewElementAtTheEnd(): ChildAttributes {
      var newIndent: Indent = NONE_INDENT
      var newAlignment: Alignment? = null
      // An empty section with break-first set takes a normal indent. When delimiters are at least
      // as many as elements, so a comma was just typed, and there are two or more elements, the
      // new element copies the last element's indent and alignment.
      if (countOfElements + countOfDelimiters == 0 && userBreakFirstElement()) {
        newIndent = NORMAL_INDENT
      } else if (countOfDelimiters >= countOfElements && countOfElements > 1) {
        val b = nestedBlocks.lastOrNull { (it as SqlBlock).role === BlockRole.ELEMENT }
        newIndent = b?.indent ?: NONE_INDENT
        newAlignment = b?.alignment
      }

      return ChildAttributes(newIndent, newAlignment)
    }

    override fun getNewLineIndent(blocks: AdjacentBlocks): String? {
      analyze()

      var b1 = blocks.block1
      val b2 = blocks.block2
      if (b1 is SqlCommentBlock) {
        // step back over comments to the block they follow
        val p = b1.parent
        var k = p.nestedBlocks.indexOf(b1)
        // Stops at index 0, so if every block before b1 is a comment, the first block is used even
        // though it is a comment itself.
        while (k > 0 && p.nestedBlocks[k] is SqlCommentBlock) --k
        b1 = p.nestedBlocks[k]
      }

      val r1 = if (b1 == null) BlockRole.NOTHING else (b1 as SqlBlock).role
      val r2 = if (b2 == null) BlockRole.NOTHING else (b2 as SqlBlock).role
      val trueIndent = context.sql.QUERY_TRUE_INDENT

      val s: String?

      if (r2 === BlockRole.NOTHING) {
        s = when (r1) {
          BlockRole.PREFIX -> context.currIndentOf(this, trueIndent, true)
          BlockRole.ELEMENT -> context.currIndentOf(this, trueIndent)
          // After a trailing delimiter, the next element goes under the first element on that
          // line.
          BlockRole.DELIMITER -> computeElementIndent(range.endOffset, trueIndent)
          else -> context.currIndentOf(this, trueIndent)
        }
      } else if (r2 === BlockRole.ELEMENT || r1 === BlockRole.DELIMITER) {
        // With no preceding block, measure from the end of the section.
        val startOffset = if (b1 == null) range.endOffset else (b1 as SqlBlock).range.startOffset
        s = computeElementIndent(startOffset, trueIndent)
      } else if (r2 === BlockRole.DELIMITER) {
        s = if (comma1st) {
          // Clamped at zero so a delimiter longer than the prefix gets no extra spaces. With a
          // 6-character prefix and a 1-character delimiter this adds 5 spaces, which puts the
          // delimiter's end under the prefix's end.
          val plusSpaces = Math.max(prefixLength - delimiterLength, 0)
          context.currIndentOf(this, trueIndent, plusSpaces)
        } else {
          if (userElementsLineSetting() == 1)
            context.currIndentOf(this, trueIndent, prefixLength + 1)
          else
            context.currIndentOf(this, trueIndent, true)
        }
      } else {
        s = null
      }
      return s
    }

    private fun computeElementIndent(offset: Int, trueIndent: Boolean): String? {
      var x = offset
      // The offset can sit on a line break, so step back over '\n' and then '\r' to search the
      // line that ends there. A CRLF ending takes both steps; a lone '\r' takes only the second.
      if (context.text[x] == '\n') x--
      if (context.text[x] == '\r') x--
      val firstElementOnThisLine = SqlFormattingModelFun.findFirstInnerBlockOnTheSameLine(this, x) { it.role === BlockRole.ELEMENT }
      return if (firstElementOnThisLine != null) context.currIndentOf(firstElementOnThisLine, true) else context.currIndentOf(this, trueIndent, true)
    }
  }

}
