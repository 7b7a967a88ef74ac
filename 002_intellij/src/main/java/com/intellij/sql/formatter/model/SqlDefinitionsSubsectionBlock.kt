/*
 * Lays out a subsection of variable, cursor and type definitions, all as ELEMENT blocks with no
 * child indent. IMP_DECLARE_EL_WRAP drives the multi-row decision, the expansion request, the wrap
 * of each element and whether line breaks are kept. The type, equals and default parts of variable
 * definitions can be aligned into columns.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCompositeElementTypes

public class SqlDefinitionsSubsectionBlock : SqlRangeBlock() {
  override fun makeBlock(node: ASTNode): SqlBlock {
    when (node.getElementType()) {
      SqlCompositeElementTypes.SQL_VARIABLE_DEFINITION -> return SqlVariableDefinitionBlock()
        .withSetup(this, node)
        .withRole(BlockRole.ELEMENT)
      SqlCompositeElementTypes.SQL_CURSOR_DEFINITION -> return SqlCursorDefinitionBlock()
        .withSetup(this, node)
        .withRole(BlockRole.ELEMENT)
      SqlCompositeElementTypes.SQL_ALIAS_TYPE_DEFINITION,
      SqlCompositeElementTypes.SQL_TYPE_DEFINITION,
      SqlCompositeElementTypes.SQL_COLLECTION_TYPE_DEFINITION ->
        return SqlTypeDefinitionBlock()
          .withSetup(this, node)
          .withRole(BlockRole.ELEMENT)
      else -> return super. makeBlock(node)
    }
  }

  override fun analyseOriginalCodeStyle() {
    // With setting 0, any newline in the original text of this range fixes the shape as multi-row,
    // so the user's layout is kept.
    if (context.sql.IMP_DECLARE_EL_WRAP==0) {
      if (context.textContains(range, '\n'))
        shape = BlockShape.DECIDED_TO_MULTI_ROWS
    }
  }

  override fun userRequiresExpand(): Boolean {
    // Setting 1 always requests expansion, whatever the element count.
    return context.sql.IMP_DECLARE_EL_WRAP==1
  }

  override fun defaultChildIndent(block: SqlBlock): Indent {
    return NONE_INDENT
  }

  override fun configureFormattingAttributes() {
    // One wrap object is shared by every element, so they wrap as a group.
    val elementWrap = makeWrap(context.sql.IMP_DECLARE_EL_WRAP, false)
    // When content wrap is on, elements get no common start alignment.
    val startElementAlign = if (context.sql.IMP_DECLARE_CONTENT_WRAP) null else makeLeftAlignment()
    val delimWrap = makeWrap(WrapType.NONE)

    val elementInnerAlignType = if (context.sql.IMP_DECLARE_ALIGN_TYPE) makeLeftAlignmentBS() else null
    val elementInnerAlignEq = if (context.sql.IMP_DECLARE_ALIGN_EQ) makeLeftAlignmentBS() else null
    val elementInnerAlignDefaults = if (context.sql.IMP_DECLARE_ALIGN_DEFAULT) makeLeftAlignmentBS() else null
    // Alignments are shared across all elements, so matching parts of different definitions line
    // up in columns.
    val alignContent = context.sql.IMP_DECLARE_ALIGN_TYPE || context.sql.IMP_DECLARE_ALIGN_EQ || context.sql.IMP_DECLARE_ALIGN_DEFAULT
    nestedBlocks.forEach {
      when (it.role) {
        BlockRole.ELEMENT -> {
          it.myWrap = elementWrap
          it.myAlign = startElementAlign
          // Only variable definitions are aligned inside; cursor and type definitions keep their
          // inner alignment.
          if (alignContent && it is SqlVariableDefinitionBlock) {
            it.nestedBlocks.forEach {
              // Children with any other role have their alignment cleared to null.
              it.myAlign = when (it.role) {
                BlockRole.TYPE -> elementInnerAlignType
                BlockRole.EQ -> elementInnerAlignEq
                BlockRole.AMENDMENT -> elementInnerAlignDefaults
                else -> null
              }
            }
          }
        }
        BlockRole.DELIMITER -> {
          // only the wrap changes, indent and align stay as they are
          it.myWrap = delimWrap
        }
        else -> {}
      }
    }
  }

  override fun decideSpacing(block1: SqlBlock, block2: SqlBlock): Spacing? {

    when (block2.role) {
      // On settings 1 and 2, the user's line breaks before elements are dropped, and the element
      // wrap decides the breaks.
      BlockRole.ELEMENT -> {
        // keep line breaks on 0 and 3
        return context.makeSpace(keepLB = context.sql.IMP_DECLARE_EL_WRAP == 0 || context.sql.IMP_DECLARE_EL_WRAP == 3)
      }

      else -> return super.decideSpacing(block1, block2)
    }

  }
}
