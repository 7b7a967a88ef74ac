/*
 * Lays out a SQL CREATE VIEW statement. The companion's patterns split the child blocks into
 * roles: CREATE…VIEW becomes HEAD, the view reference ALIAS1, everything before AS/IS PREFIX, the
 * keyword AS, the expression BODY and the rest SUFFIX. configureFormattingAttributes then sets
 * wrap and indent for each role from the VIEW_* settings.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.WrapType
import com.intellij.lang.ASTNode
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlExpression

class SqlViewBlock : SqlNodeBlock() {
  override fun flowPatterns(): List<FlowPattern> = patterns
  /**
   * Flattening the AS-query clause puts its AS keyword and query directly among this block's
   * children, where the AS and BODY patterns can match them.
   */
  override fun whetherToFlatten(node: ASTNode): Boolean = when (node.elementType) {
    SqlCompositeElementTypes.SQL_AS_QUERY_CLAUSE -> true
    else -> false
  }

  override fun configureFormattingAttributes() {
    val s = context.sql
    val w = makeWrap(WrapType.ALWAYS)
    // leading comment blocks are kept without indentation
    val numberOfComments = nestedBlocks.indexOfFirst { it !is SqlCommentBlock }
    repeat(numberOfComments) {
      val b = nestedBlocks[it]
      b.myIndent = NONE_INDENT
    }
    var prefixIsMultiline = false
    for (i in numberOfComments until nestedBlocks.size) {
      val b = nestedBlocks[i]
      when (b.role) {
        BlockRole.HEAD -> {
          b.myIndent = NONE_INDENT
        }
        BlockRole.ALIAS1 -> b.setAttributes(null, NORMAL_INDENT, b.myAlign)
        BlockRole.PREFIX -> {
          b.setAttributes(
            when (b.shape) {
              BlockShape.DECIDED_TO_MULTI_ROWS -> w
              BlockShape.DECIDED_TO_ONE_ROW -> null
              else -> makeWrap(w, WrapType.CHOP_DOWN_IF_LONG)
            }, NORMAL_INDENT, b.myAlign)
          // A multi-row prefix forces AS onto a new line below, even when VIEW_WRAP_AS is off.
          if (b.shape.expanding) prefixIsMultiline = true
        }
        BlockRole.AS -> {
          b.myWrap = if (s.VIEW_WRAP_AS || prefixIsMultiline) w else null
          b.myIndent = NONE_INDENT
        }
        BlockRole.BODY -> {
          b.myWrap = if (s.VIEW_WRAP_QUERY) w else null
          b.myIndent = if (s.VIEW_INDENT_QUERY) NORMAL_INDENT else NONE_INDENT
        }
        BlockRole.SUFFIX -> b.setAttributes(w, NONE_INDENT, b.myAlign)
        else -> b.setAttributes(null, b.myIndent, b.myAlign)
      }
    }
  }

  override fun userRequiresExpand(): Boolean {
    return true
  }

  companion object {
    val patterns = listOf<FlowPattern>(
      StartStopPattern(0, 1, matchType(SqlCommonKeywords.SQL_CREATE), matchType(SqlCommonKeywords.SQL_VIEW), BlockRole.HEAD, { SqlNodeBlock() }),
      SingletonExpandPattern(1, 2, matchType(SqlCompositeElementTypes.SQL_VIEW_REFERENCE, SqlCompositeElementTypes.SQL_MATERIALIZED_VIEW_REFERENCE), BlockRole.ALIAS1, { SqlNodeBlock() }),
      UntilPattern(2, null, matchType(SqlCommonKeywords.SQL_AS, SqlCommonKeywords.SQL_IS), false, BlockRole.PREFIX, { SqlNodeBlock() }),
      SingletonPattern(null, 3, matchType(SqlCommonKeywords.SQL_AS, SqlCommonKeywords.SQL_IS), BlockRole.AS, { SqlNodeBlock() }),
      SingletonPattern(3, 4, matchElementClass<SqlExpression>(), BlockRole.BODY, { SqlNodeBlock() }),
      TailPattern(4, null, matchEverything(), BlockRole.SUFFIX, { SqlNodeBlock() })
    )
  }
}
