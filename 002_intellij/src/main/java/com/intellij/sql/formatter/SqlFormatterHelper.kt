package com.intellij.sql.formatter

import com.intellij.lang.LanguageExtension
import com.intellij.psi.tree.IElementType
import com.intellij.sql.formatter.model.SqlBlock

/** What a dialect adds to the formatter: blocks for its own element types. */
open class SqlFormatterHelper {
  /** The block of a node of the type, or null to leave it to the common blocks. */
  open fun instantiateBlock(type: IElementType): SqlBlock? = null

  /**
   * EP finds a dialect's helper by language. DUMMY returns null for every type and stands in where
   * a dialect has none.
   */
  companion object {
    @JvmField
    val EP: LanguageExtension<SqlFormatterHelper> = LanguageExtension("com.intellij.sql.formatterHelper")

    /** The helper of the dialects that have none. */
    @JvmField
    val DUMMY: SqlFormatterHelper = SqlFormatterHelper()
  }
}
