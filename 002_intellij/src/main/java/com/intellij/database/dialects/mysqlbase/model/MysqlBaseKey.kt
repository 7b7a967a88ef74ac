package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModKey

/** A primary or unique key of a table; its columns are those of the index of the same name. */
open class MysqlBaseKey : BasicModElementImpl(ObjectKind.KEY), BasicModKey {
  override var primary: Boolean = false
  /**
   * The key's columns by name, in key order; empty until set.
   */
  override var colNames: List<String> = emptyList()
}
