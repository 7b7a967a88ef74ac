package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.dialects.mysqlbase.model.properties.MysqlRoleGrant
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlSslType
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl

/** A user or a role ([canLogin] false), [name]@[host]. */
open class MysqlBaseUser : BasicModElementImpl(ObjectKind.USER) {
  var host: String? = null
  var sslCipher: String? = null
  var sslType: MysqlSslType = MysqlSslType.NONE
  var x509Issuer: String? = null
  var x509Subject: String? = null
  /**
   * False marks a role, which cannot log in.
   */
  var canLogin: Boolean = true
  /** The authentication plugin; null for mysql_native_password. */
  var plugin: String? = null
  /**
   * Resource limits; 0 means no limit, as in MySQL's MAX_* options.
   */
  var maxConnections: Int = 0
  var maxQuestions: Int = 0
  var maxUpdates: Int = 0
  var maxUserConnections: Int = 0
  /** The roles granted to this user. */
  var roleGrants: List<MysqlRoleGrant> = emptyList()
}
