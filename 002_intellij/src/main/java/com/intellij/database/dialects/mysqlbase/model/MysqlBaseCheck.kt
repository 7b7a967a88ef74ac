/*
 * Holds one check constraint, storing its condition text in predicate, which stays null until set.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModLikeCheck

/** A check constraint of a table. */
open class MysqlBaseCheck : BasicModElementImpl(ObjectKind.CHECK), BasicModLikeCheck {
  override var predicate: String? = null
}
