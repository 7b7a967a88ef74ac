package com.intellij.database.model.basic

import com.intellij.database.dataSource.DataScope
import com.intellij.database.util.TreePattern

/** A schema (a MySQL database); [realName] is its name on the server. As a scope, it selects itself. */
interface BasicSchema : BasicMateNamespace, DataScope {
  val realName: String

  override val scopeName: String
    get() = name

  /**
   * A pattern of this schema's name alone, so the scope selects only this schema.
   */
  override val scopePattern: TreePattern
    get() = TreePattern(listOf(name))
}
