package com.intellij.database.model.basic

import com.intellij.database.model.properties.CompositeText

/** An element defined by source text that can be changed. */
interface BasicModSourceAware : BasicModElement, BasicSourceAware {
  /**
   * Null clears the source text; ContextWithSource.writeSource sets it.
   */
  override var sourceText: CompositeText?
}
