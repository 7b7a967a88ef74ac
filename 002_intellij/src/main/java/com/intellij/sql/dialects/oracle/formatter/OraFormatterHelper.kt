/*
 * Maps an Oracle node type to a new block of the Oracle formatter model, so no block is shared
 * between nodes. A type with no case, such as ORA_MEMBER_FUNCTION_DEFINITION or any keyword type,
 * gets null.
 */
package com.intellij.sql.dialects.oracle.formatter

import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.oracle.OraTypes
import com.intellij.sql.dialects.oracle.formatter.model.OraDbLinkBlock
import com.intellij.sql.dialects.oracle.formatter.model.SqlOraPackageBlock
import com.intellij.sql.dialects.oracle.formatter.model.SqlOraRecordBlock
import com.intellij.sql.formatter.SqlFormatterHelper
import com.intellij.sql.formatter.model.SqlBlock

/** The blocks of Oracle's own statements: packages, database links and records. Registered for the Oracle dialect. */
class OraFormatterHelper : SqlFormatterHelper() {
  /**
   * For example, ORA_USING, a keyword type, matches no case and gives null.
   */
  override fun instantiateBlock(type: IElementType): SqlBlock? = when (type) {
    OraTypes.ORA_CREATE_PACKAGE_STATEMENT -> SqlOraPackageBlock()
    OraTypes.ORA_CREATE_DATABASE_LINK_STATEMENT -> OraDbLinkBlock()
    OraTypes.ORA_RECORD_DEFINITION -> SqlOraRecordBlock()
    else -> null
  }
}
