/*
 * Top of the MySQL-family model tree. It holds server-wide engine defaults, the name-case setting
 * and server privileges, plus three child families: schemas, users and collations. Each family is
 * created through family() with a factory that makes its new elements.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.Grants

/** A MySQL-family server. */
open class MysqlBaseRoot : BasicModRoot() {
  var defaultEngine: String? = null
  var defaultTmpEngine: String? = null
  /** The server's lower_case_table_names: 0 names as written, 1 stored in lower case, 2 compared in lower case. */
  var lowerCaseTableNames: Int = 0
  /** Server-level privileges. */
  var grants: Grants<MysqlObjectGrant> = Grants.empty()

  override val schemas: ModNamingFamily<MysqlBaseSchema> = family(ObjectKind.SCHEMA) { MysqlBaseSchema() }
  val users: ModNamingFamily<MysqlBaseUser> = family(ObjectKind.USER) { MysqlBaseUser() }
  val collations: ModNamingFamily<MysqlBaseCollation> = family(ObjectKind.COLLATION) { MysqlBaseCollation() }

  /**
   * This is a getter, so each read builds a new list of the three families, with schemas first.
   */
  override val families get() = listOf(schemas, users, collations)
}
