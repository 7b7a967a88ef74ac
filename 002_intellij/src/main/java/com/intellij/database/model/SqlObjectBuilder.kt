package com.intellij.database.model

import com.intellij.database.model.basic.BasicModElement

/** Fills a model element from its parsed SQL definition. */
interface SqlObjectBuilder {
  fun build(obj: BasicModElement, source: DasObject, context: Context)

  interface Context
}
