package com.intellij.database.dialects.mysqlbase.model.properties

/** The role [name]@[host] granted to a user, [withAdmin] when the user may grant it on. */
data class MysqlRoleGrant(val name: String, val host: String?, val withAdmin: Boolean)
