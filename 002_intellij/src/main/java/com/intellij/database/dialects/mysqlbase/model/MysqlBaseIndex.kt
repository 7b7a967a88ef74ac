package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModIndex

/** An index of a table. */
open class MysqlBaseIndex : BasicModElementImpl(ObjectKind.INDEX), BasicModIndex {
  /**
   * Backing field for the Java-style isUnique and setUnique accessors.
   */
  private var uniqueValue = false
  private var reverse: Set<String> = emptySet()
  private var where: String? = null

  override fun isUnique() = uniqueValue
  override fun setUnique(unique: Boolean) {
    uniqueValue = unique
  }
  /**
   * In index order; prefixLengths, when not empty, matches these positions.
   */
  override var colNames: List<String> = emptyList()
  /** The prefix length of each column (-1 for the whole column); empty when no column has one. */
  var prefixLengths: List<Int> = emptyList()
  /** The columns in descending order. */
  override fun getReverseColNames() = reverse
  /**
   * Replaces the set as given, without checking it against colNames.
   */
  override fun setReverseColNames(names: Set<String>) {
    reverse = names
  }
  override fun getCondition() = where
  override fun setCondition(condition: String?) {
    where = condition
  }
  /** btree, hash, fulltext, spatial. */
  var type: String? = null
}
