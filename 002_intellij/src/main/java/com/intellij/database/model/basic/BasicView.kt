package com.intellij.database.model.basic

import com.intellij.database.model.properties.CompositeText

/** A view: a stored query ([sourceText]). */
interface BasicView : BasicElement {
  /**
   * Null when the view's query text is not known.
   */
  val sourceText: CompositeText?
}
