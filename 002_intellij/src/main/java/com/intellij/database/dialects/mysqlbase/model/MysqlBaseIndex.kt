package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement

/** An index of a table. */
open class MysqlBaseIndex : BasicModElement(ObjectKind.INDEX) {
  var isUnique: Boolean = false
  /** [isUnique] under its other name. */
  var unique: Boolean
    @JvmName("getUniqueValue") get() = isUnique
    @JvmName("setUniqueValue") set(value) {
      isUnique = value
    }
  var colNames: List<String> = emptyList()
  /** The prefix length of each column (-1 for the whole column); empty when no column has one. */
  var prefixLengths: List<Int> = emptyList()
  /** The columns in descending order. */
  var reverseColNames: Set<String?> = emptySet()
  /** btree, hash, fulltext, spatial. */
  var type: String? = null
  var comment: String? = null
}
