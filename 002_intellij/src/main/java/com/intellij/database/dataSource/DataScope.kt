package com.intellij.database.dataSource

import com.intellij.database.util.TreePattern

/**
 * A part of a data source that introspection can be limited to (a schema), with the pattern that selects it.
 */
interface DataScope {
  /**
   * The name shown for the scope, while scopePattern does the selecting.
   */
  val scopeName: String
  val scopePattern: TreePattern
}
