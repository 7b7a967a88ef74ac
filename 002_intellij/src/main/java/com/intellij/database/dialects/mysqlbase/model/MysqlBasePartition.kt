package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.families.ModNamingFamily

/** A partition of a table. */
open class MysqlBasePartition : BasicModElementImpl(ObjectKind.PARTITION) {
  /** The partition's bound (VALUES LESS THAN / IN). */
  var description: String? = null
  val subpartitions: ModNamingFamily<MysqlBaseSubpartition> = family(ObjectKind.SUBPARTITION) { MysqlBaseSubpartition() }

  /**
   * The partition's only child family is its subpartitions.
   */
  override val families get() = listOf(subpartitions)
}
