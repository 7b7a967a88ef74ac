package com.intellij.database.model.basic

import com.intellij.database.Dbms

/** A model of a data source's objects, for a server of [dbms]. */
interface BasicModel {
  val dbms: Dbms
}
