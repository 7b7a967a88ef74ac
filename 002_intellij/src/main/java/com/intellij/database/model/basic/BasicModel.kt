package com.intellij.database.model.basic

import com.intellij.database.Dbms

/** A data source's model: its elements under [root], for a server of [dbms]. */
interface BasicModel {
  /**
   * The single root; every element of the model hangs below it.
   */
  val root: BasicRoot
  val dbms: Dbms
}
