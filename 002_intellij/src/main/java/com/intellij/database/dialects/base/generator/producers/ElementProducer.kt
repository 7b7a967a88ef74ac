package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.Coding
import com.intellij.database.dialects.base.generator.ScriptingContext

/** A producer of the script generator: [produce] writes the statements of one element into [context]. */
abstract class ElementProducer(val context: ScriptingContext) {
  abstract fun produce()

  /** Writes one statement. */
  fun newCoding(block: Coding.() -> Unit) {
    // Each call appends one statement to the context, so statements come out in the order
    // produce() makes the calls.
    context.codings += Coding(context).apply(block)
  }
}
