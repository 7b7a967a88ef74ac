/*
 * Shared base of the MySQL-family table and view models. It holds a system flag and requires each
 * subclass to supply a typed column family.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.families.ModNamingFamily

/** A table or a view. */
abstract class MysqlBaseLikeTable(kind: ObjectKind) : BasicModElementImpl(kind), BasicLikeTable {
  var isSystem: Boolean = false
  abstract override val columns: ModNamingFamily<out MysqlBaseLikeColumn>

  /**
   * The cast accepts a null parent, but a parent of any other type makes it throw.
   */
  override val schema: MysqlBaseSchema?
    get() = parent as MysqlBaseSchema?
}
