package com.intellij.database.schemaEditor.model

import com.intellij.database.Dbms
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ui.DbEditorController

/** What an editor holds for one [property] of the element of [identity]: its current [state]. */
class DbEditorModel<S>(val controller: DbEditorController, val identity: ElementIdentity<*>, val property: String, state: S) {
  /**
   * Set only within the module, by the model controller; each change stores a new state object
   * here.
   */
  var state: S = state
    internal set

  /** The DBMS of the data source the element is in. */
  val dbms: Dbms
    get() = controller.dbms
}
