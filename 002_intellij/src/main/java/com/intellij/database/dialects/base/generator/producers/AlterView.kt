package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicView
import com.intellij.database.model.meta.BasicMetaId

/**
 * Alters view [element] into [to]: a rename, then a new query, then a new comment, then each change a dialect
 * flagged in [flags], in the order flagged.
 */
abstract class AlterView<T : BasicView>(context: ScriptingContext, elements: ElementAlteration<out T>) : ElementProducer(context) {
  val element: T = elements.from
  val to: T = elements.to
  val flags = LinkedHashSet<BasicMetaId>()

  /** Flags [id] when [changed]. */
  protected fun MutableSet<BasicMetaId>.add(id: BasicMetaId, changed: Boolean) {
    if (changed) add(id)
  }

  fun fromNameScr(): String = element.name

  fun toNameScr(): String = to.name

  override fun produce() {
    if (element.name != to.name) produceRename()
    // Compared as strings; a null source on both sides counts as equal, so no ALTER is written.
    if (element.sourceText?.text?.toString() != to.sourceText?.text?.toString()) produceAlterQuery()
    if (element.comment != to.comment) produceAlterComment()
    val produced = HashSet<BasicMetaId>()
    // flags keeps insertion order, so each flag is written once, in the order first added.
    for (id in flags) {
      produceFlag(id, produced)
      produced += id
    }
  }

  protected abstract fun produceRename()

  protected abstract fun produceAlterQuery()

  protected abstract fun produceAlterComment()

  /** Writes the change flagged as [id]; [produced] holds the flags written before it. */
  protected open fun produceFlag(id: BasicMetaId, produced: Set<BasicMetaId>) {
    // A subclass that flags an id must override this, or produce throws.
    throw IllegalStateException("${javaClass.simpleName} writes no change of $id")
  }
}
