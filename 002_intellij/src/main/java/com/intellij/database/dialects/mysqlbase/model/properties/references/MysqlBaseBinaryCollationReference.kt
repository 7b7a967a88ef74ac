package com.intellij.database.dialects.mysqlbase.model.properties.references

import com.intellij.database.model.properties.references.BasicReference

/**
 * The binary collation (the BINARY attribute) of the character set that [target] names, or of the collation's set;
 * with no target, of the default set (the name is then `_bin` alone).
 */
data class MysqlBaseBinaryCollationReference(val target: BasicReference?) : BasicReference {
  /**
   * Charset utf8mb4 gives utf8mb4_bin; collation latin1_swedish_ci gives latin1_bin; no target
   * gives _bin.
   */
  override val name: String
    get() = when (target) {
      null -> ""
      is MysqlBaseCharsetReference -> target.name
      else -> target.name.substringBefore('_')
    } + "_bin"

  companion object {
    @JvmStatic
    fun create(target: BasicReference?): BasicReference = MysqlBaseBinaryCollationReference(target)
  }
}
