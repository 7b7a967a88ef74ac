package com.intellij.database.model.basic

import com.intellij.database.model.properties.CompositeText

/** A view: a stored query ([sourceText]) with its comment. */
interface BasicView : BasicElement {
  val comment: String?
  val sourceText: CompositeText?
}
