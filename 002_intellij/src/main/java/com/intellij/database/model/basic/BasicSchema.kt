package com.intellij.database.model.basic

/** A schema (a MySQL database); [realName] is its name on the server. */
interface BasicSchema : BasicMateNamespace {
  val realName: String
}
