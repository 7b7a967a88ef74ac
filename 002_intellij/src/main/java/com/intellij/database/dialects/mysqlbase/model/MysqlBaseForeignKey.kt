package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.references.BasicParentReference

/** A foreign key: [colNames] of its table refer to [refColNames] of the table [refTableRef] names. */
open class MysqlBaseForeignKey : BasicModElement(ObjectKind.FOREIGN_KEY) {
  /** The referenced table, inside its schema (null parent for the own schema). */
  var refTableRef: BasicParentReference? = null
  var colNames: List<String> = emptyList()
  var refColNames: List<String?> = emptyList()
  var onUpdate: CascadeRule? = null
  var onDelete: CascadeRule? = null

  override val schema: MysqlBaseSchema?
    get() = parent?.schema as MysqlBaseSchema?

  /** The schema of the referenced table, when the model holds it. */
  val refSchema: MysqlBaseSchema?
    get() {
      val ref = refTableRef ?: return null
      return ref.parentName?.let { schema?.root?.schemas?.get(it) } ?: schema
    }

  /** The referenced table, when the model holds it. */
  val refTable: MysqlBaseTable?
    get() = refTableRef?.let { refSchema?.tables?.get(it.name) }
}
