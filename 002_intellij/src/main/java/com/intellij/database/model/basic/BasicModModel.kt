package com.intellij.database.model.basic

import com.intellij.database.Dbms

/** A model that the introspector fills: a tree of elements under [root], for a server of [dbms]. */
class BasicModModel(override val root: BasicModRoot, override val dbms: Dbms) : BasicModel {
  /**
   * Links the root back to this model, so every element's model getter reaches it through its
   * parents.
   */
  init {
    root.model = this
  }
}
