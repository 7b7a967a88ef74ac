package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl

/** A collation of the server, of the character set [charsetName]. */
open class MysqlBaseCollation : BasicModElementImpl(ObjectKind.COLLATION) {
  /**
   * Null when no character set was read for the collation.
   */
  var charsetName: String? = null
  /** Whether it is its character set's default. */
  var isDefault: Boolean = false
}
