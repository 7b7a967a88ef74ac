/*
 * Wraps a single declare statement: the pattern turns an SQL_DECLARE_STATEMENT node into a
 * BODY-role SqlDeclareStatementBlock. Analysis records that block and any line comment among the
 * children, and the block never asks to be expanded.
 */
package com.intellij.sql.formatter.model

import com.intellij.sql.psi.SqlCompositeElementTypes

public class SqlDeclareStatementEntryBlock : SqlRangeBlock() {
  companion object {
    public val patterns:List<SingletonPattern> = listOf(
      SingletonPattern(matchType(SqlCompositeElementTypes.SQL_DECLARE_STATEMENT),
                       BlockRole.BODY, { SqlDeclareStatementBlock() })
    )
  }
  internal var declareBlock:SqlDeclareStatementBlock? = null
  internal var commentBlock:SqlCommentBlock? = null

  override fun flowPatterns(): List<SingletonPattern> {
    return patterns
  }

  override fun analyseOriginalCodeStyle() {
    nestedBlocks.forEach {
      // If there are several matching children, the last one seen is kept.
      if (it is SqlDeclareStatementBlock) declareBlock = it
      else if (it is SqlLineCommentBlock) commentBlock=it
    }
  }



  override fun userRequiresExpand(): Boolean {
    return false
  }
}
