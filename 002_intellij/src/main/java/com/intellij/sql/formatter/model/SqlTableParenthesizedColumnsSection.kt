/*
 * Builds the formatting model for a parenthesized list of table column definitions: child nodes
 * become column or LIKE-table blocks, and the table settings drive its opening, content, closing,
 * wrap and expand behavior. After the base class configures its attributes,
 * configureFormattingAttributes picks the order of the default and nullability alignments from the
 * columns themselves. It then gives each matching sub-block of every column an Alignment shared
 * across the list, so types, defaults and nullabilities line up vertically.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.Alignment
import com.intellij.lang.ASTNode
import com.intellij.sql.indexOf
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.util.containers.JBIterable
import kotlin.reflect.KClass

open class SqlTableParenthesizedColumnsSection : SqlParenthesizedListBlock() {
  /**
   * Column, attribute and in-type column definitions share the column block, so their parts can be
   * aligned later; a LIKE-table clause gets its own block; anything else falls back to the parent
   * rules.
   */
  override fun makeBlock(node: ASTNode): SqlBlock {
    val type = node.elementType
    if (type == SqlCompositeElementTypes.SQL_COLUMN_DEFINITION ||
        type == SqlCompositeElementTypes.SQL_ATTRIBUTE_DEFINITION ||
        type == SqlCompositeElementTypes.SQL_COLUMN_DEFINITION_IN_TYPE) {
      return SqlColumnBlock().withSetup(this, node).withRole(BlockRole.ELEMENT)
    }
    else if (type == SqlCompositeElementTypes.SQL_LIKE_TABLE_CLAUSE) {
      return SqlPgLikeTableBlock().withSetup(this, node).withRole(BlockRole.ELEMENT)
    }
    return super.makeBlock(node)
  }

  override fun determineRole(node: ASTNode): BlockRole {
    return super.determineRole(node).change(BlockRole.NOTHING, BlockRole.ELEMENT)
  }

  override fun userOpeningSetting(): Int  = context.sql.TABLE_OPENING

  override fun userContentSetting(): Int = context.sql.TABLE_CONTENT

  override fun userClosingSetting(): Int = context.sql.TABLE_CLOSING

  override fun userWrapSetting(): Int = if (context.sql.TABLE_COLLAPSE) 2 else 1

  override fun userRequiresExpand(): Boolean = !context.sql.TABLE_COLLAPSE

  override fun userDelimiterSetting(): Int = 2

  override fun configureFormattingAttributes() {
    super.configureFormattingAttributes()
    val settings = context.sql
    val toAlignTypes = settings.TABLE_TYPES_ALIGN
    val toAlignDefaults = settings.TABLE_DEFAULTS_ALIGN
    val toAlignNullabilities = settings.TABLE_NULLABILITIES_ALIGN

    // Alignment is set up only when there are at least two elements and at least one of the three
    // settings is on; line comments are configured either way.
    if (countOfElements >= 2 && (toAlignTypes || toAlignDefaults || toAlignNullabilities)) {
      // count which order of default and nullability prevails among the columns
      var dThenN = 0
      var nThenD = 0
      if (toAlignDefaults && toAlignNullabilities) {
        for (column in JBIterable.from(nestedBlocks).filter(SqlColumnBlock::class.java)) {
          val defaultIndex = column.nestedBlocks.indexOf { it is SqlColumnDefaultBlock || it is SqlColumnExpressionDefaultBlock }
          val nullabilityIndex = column.nestedBlocks.indexOf { it is SqlColumnNullabilityBlock }
          // Only columns that hold both parts after their first nested block are counted; a column
          // with just one of them leaves both counters unchanged.
          if (defaultIndex > 0 && nullabilityIndex > 0) {
            if (defaultIndex < nullabilityIndex) dThenN++
            if (nullabilityIndex < defaultIndex) nThenD++
          }
        }
      }

      val alignments = ArrayList<AlignedColumn>()
      if (toAlignTypes) {
        // Types and generated-column clauses share one alignment, so whichever of them a column
        // has lines up at the same offset.
        val a = makeLeftAlignmentBS()
        alignments.add(AlignedColumn(SqlTypeBlock::class, a))
        alignments.add(AlignedColumn(SqlGeneratedColumnDefinitionClauseBlock::class, a))
      }

      // On a tie, or when defaults and nullabilities are not both aligned, nullability comes before
      // default; with 3 columns D-then-N and 2 N-then-D, defaults come first.
      if (dThenN > nThenD) {
        if (toAlignDefaults) alignments.add(AlignedColumn(SqlColumnDefaultBlock::class, makeLeftAlignmentBS()))
        if (toAlignNullabilities) alignments.add(AlignedColumn(SqlColumnNullabilityBlock::class, makeLeftAlignmentBS()))
      }
      else {
        if (toAlignNullabilities) alignments.add(AlignedColumn(SqlColumnNullabilityBlock::class, makeLeftAlignmentBS()))
        if (toAlignDefaults) alignments.add(AlignedColumn(SqlColumnDefaultBlock::class, makeLeftAlignmentBS()))
      }

      // The cursor p only moves forward, so each alignment slot is used at most once per column
      // and in list order. With the order type, nullability, default, the column x INT DEFAULT 0
      // NOT NULL aligns INT and DEFAULT 0, but NOT NULL stays unaligned because the search starts
      // past its slot.
      for (column in JBIterable.from(nestedBlocks).filter(SqlColumnBlock::class.java)) {
        var p = 0
        for (b in column.nestedBlocks) {
          val index = alignments.indexOf(p) { it.clazz.isInstance(b) }
          if (index < 0) continue
          b.myAlign = alignments[index].alignment
          p = index + 1
        }
      }
    }
    configureLineComments(this)
  }

  override fun expandEmptyParentheses(): Boolean = true

  private data class AlignedColumn(val clazz: KClass<out SqlBlock>, val alignment: Alignment)
}
