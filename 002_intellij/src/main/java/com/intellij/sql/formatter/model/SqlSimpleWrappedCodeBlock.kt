/*
 * Wrapped code section using transaction prefixes and suffixes, always expanded.
 */
package com.intellij.sql.formatter.model

private class SqlSimpleWrappedCodeBlock : SqlWrappedCodeSectionBlock<SqlCodeFlowBlock>(TRANSACTION_PREFIXES, TRANSACTION_SUFFIXES) {
  override fun userRequiresExpand(): Boolean = true
}
