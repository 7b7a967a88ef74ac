package com.intellij.database.dialects.base.generator

import com.intellij.database.Dbms
import com.intellij.database.script.generator.NamingServices

/** What the producers of one script write into: its statements ([codings]) for [dbms], in order. */
class ScriptingContext(val dbms: Dbms) {
  val naming = NamingServices.getNamingService(dbms)
  val codings = ArrayList<Coding>()

  /** The script: each statement followed by `;` and a line break. */
  val script: String
    get() = codings.joinToString("") { "$it;\n" }
}
