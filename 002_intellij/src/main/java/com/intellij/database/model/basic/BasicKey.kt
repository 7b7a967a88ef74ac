package com.intellij.database.model.basic

/** A primary or unique key. */
interface BasicKey : BasicNamedElement {
  val colNames: List<String>
  val primary: Boolean
}
