/*
 * Block for a MERGE USING clause that always asks to be expanded.
 */
package com.intellij.sql.formatter.model

internal class SqlMergeUsingBlock : SqlNodeBlock() {
  override fun userRequiresExpand(): Boolean = true
}
