/*
 * Models one MySQL-family database: its default collation, its routine and column privileges, and
 * five child families for tables, views, routines, scheduled events and sequences. The owning
 * server root is found as its parent, and realName is the element's own name.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.references.BasicNameReference

/** A MySQL database (schema). */
open class MysqlBaseSchema : BasicModElementImpl(ObjectKind.SCHEMA), BasicSchema, BasicModNamespace {
  /**
   * Same as name; no separate real name is kept.
   */
  override val realName: String
    get() = name
  /**
   * Null when the schema has no parent; a parent that is not a MysqlBaseRoot makes the cast throw.
   */
  val root: MysqlBaseRoot?
    get() = parent as MysqlBaseRoot?
  /** The default collation. */
  var collationRef: BasicNameReference? = null
  /** Routine and column privileges. */
  var grants: Grants<MysqlObjectGrant> = Grants.empty()

  val tables: ModNamingFamily<MysqlBaseTable> = family(ObjectKind.TABLE) { MysqlBaseTable() }
  val views: ModNamingFamily<MysqlBaseView> = family(ObjectKind.VIEW) { MysqlBaseView() }
  val routines: ModNamingFamily<MysqlBaseRoutine> = family(ObjectKind.ROUTINE) { MysqlBaseRoutine() }
  val events: ModNamingFamily<MysqlBaseEvent> = family(ObjectKind.SCHEDULED_EVENT) { MysqlBaseEvent() }
  val sequences: ModNamingFamily<MysqlBaseSequence> = family(ObjectKind.SEQUENCE) { MysqlBaseSequence() }

  /**
   * Built anew on each read, in declaration order.
   */
  override val families get() = listOf(tables, views, routines, events, sequences)
}
