package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespace

/**
 * What a script is made of: for each pair of [deltas], in order, the statements that make [ElementDelta.to] of
 * [ElementDelta.from] (a new element when there is none), in [dbms]'s SQL; names in [currentNamespace] go unqualified.
 */
class ScriptingTask(val dbms: Dbms, val deltas: List<ElementDelta<*>>, val options: ScriptingOptions, val currentNamespace: BasicNamespace?)

/** What a script of single elements makes of them. */
enum class ScriptCategory {
  /** Each element made with all it holds. */
  CREATE_COMPLETE
}

/** A script: its statements, and why it stops short when it does. */
class ScriptingResult(val statements: List<String>, val error: String?) {
  /** The statements, each ended by `;` and a line break. */
  val script: String
    get() = statements.joinToString("") { "$it;\n" }
}

/** Collects what a task scripts, with its options and current namespace. */
abstract class ScriptingTaskBuilder(private val model: BasicModel) {
  /**
   * Empty map: every option has its default.
   */
  var options: ScriptingOptions = CustomScriptingOptions(emptyMap())
  var currentNamespace: BasicNamespace? = null

  protected abstract fun deltas(): List<ElementDelta<*>>

  /**
   * dbms comes from the builder's model, which for an alter task is the target model. deltas() is
   * read once here.
   */
  fun build() = ScriptingTask(model.dbms, deltas(), options, currentNamespace)
}

/** A script that makes [elements] of one model as they are ([category]). */
class ScriptingSingleModelTaskBuilder(model: BasicModel, @Suppress("UNUSED_PARAMETER") category: ScriptCategory) : ScriptingTaskBuilder(model) {
  val elements: MutableList<BasicElement> = ArrayList()

  /**
   * No from element, so each element is scripted as new.
   */
  override fun deltas(): List<ElementDelta<*>> = elements.map { ElementDelta.create(null, it) }
}

/** A script that changes the model [from] into [to]: each pair of [correspondence] an element and its counterpart. */
class ScriptingAlterTaskBuilder(from: BasicModel, to: BasicModel) : ScriptingTaskBuilder(to) {
  val correspondence: MutableCollection<ElementDelta<*>> = ArrayList()

  /**
   * A copy, so later changes to correspondence do not alter a task already built.
   */
  override fun deltas(): List<ElementDelta<*>> = correspondence.toList()
}
