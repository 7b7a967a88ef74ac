package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModForeignKey
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.references.BasicParentReference
import com.intellij.database.model.properties.references.BasicReference

/** A foreign key: [colNames] of its table refer to [refColNames] of the table [refTableRef] names. */
open class MysqlBaseForeignKey : BasicModElementImpl(ObjectKind.FOREIGN_KEY), BasicModForeignKey {
  /** The referenced table, inside its schema (null parent for the own schema). */
  override var refTableRef: BasicParentReference? = null
  /**
   * Paired by position with refColNames: the n-th column refers to the n-th referenced column.
   */
  override var colNames: List<String> = emptyList()
  override var refColNames: List<String> = emptyList()
  override var refKeyRef: BasicReference? = null
  override var onUpdate: CascadeRule? = null
  override var onDelete: CascadeRule? = null
  override var deferrable: Boolean = false
  override var initiallyDeferred: Boolean = false

  /**
   * The parent is the owning table; its schema is this key's schema.
   */
  override val schema: MysqlBaseSchema?
    get() = parent?.schema as MysqlBaseSchema?

  /** The schema of the referenced table, when the model holds it. */
  val refSchema: MysqlBaseSchema?
    get() {
      val ref = refTableRef ?: return null
      // No parent name means the referenced table is in this key's own schema.
      return ref.parentName?.let { schema?.root?.schemas?.get(it) } ?: schema
    }

  /** The referenced table, when the model holds it. */
  override val refTable: MysqlBaseTable?
    get() = refTableRef?.let { refSchema?.tables?.get(it.name) }
}
