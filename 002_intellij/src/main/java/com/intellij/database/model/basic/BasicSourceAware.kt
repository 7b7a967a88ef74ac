package com.intellij.database.model.basic

import com.intellij.database.model.properties.CompositeText

/** An element defined by source text (a view's query, a routine's body). */
interface BasicSourceAware : BasicElement {
  /**
   * Null when the element has no source text.
   */
  val sourceText: CompositeText?
}
