package com.intellij.database.dialects.base.generator

import com.intellij.database.Dbms
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.script.generator.CustomScriptingOptions
import com.intellij.database.script.generator.NamingServices
import com.intellij.database.script.generator.ScriptingOptions

/**
 * What the producers of one script write into: its statements ([codings]) for [dbms], in order, made with [options];
 * the names in [currentNamespace] go unqualified.
 */
class ScriptingContext @JvmOverloads constructor(
  val dbms: Dbms,
  val options: ScriptingOptions = CustomScriptingOptions(emptyMap()),
  val currentNamespace: BasicNamespace? = null,
) {
  /**
   * Chosen once from dbms when the context is made.
   */
  val naming = NamingServices.getNamingService(dbms)
  /**
   * Kept in the order added; script joins them in that order.
   */
  val codings = ArrayList<Coding>()

  /** The script: each statement followed by `;` and a line break. */
  val script: String
    get() = codings.joinToString("") { "$it;\n" }
}
