package com.intellij.database.model

import com.intellij.database.Dbms
import com.intellij.database.model.basic.BasicModModel

/** Creates an empty model for a database family; the introspector fills it. */
fun interface ModelFactory {
  /**
   * Returns an empty model, for introspection to fill.
   */
  fun createModel(dbms: Dbms): BasicModModel
}
