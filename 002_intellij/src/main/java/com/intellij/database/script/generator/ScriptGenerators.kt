package com.intellij.database.script.generator

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.ElementProducer
import com.intellij.database.dialects.mysqlbase.generator.mysqlBaseProducer
import com.intellij.database.model.ElementDelta
import com.intellij.openapi.project.Project

/** Makes the scripts of tasks, through the producers of the task's DBMS. */
object ScriptGenerators {
  /** The task's script; a pair that cannot be scripted ends it, with why as the result's error. */
  fun makeScript(project: Project, task: ScriptingTask): ScriptingResult {
    val context = ScriptingContext(task.dbms, task.options, task.currentNamespace)
    val error = try {
      // A pair with no producer adds nothing. The first IllegalStateException skips every later
      // pair.
      task.deltas.forEach { producer(context, it)?.produce() }
      null
    }
    catch (e: IllegalStateException) {
      e.message
    }
    // Statements made before a failing pair are kept along with the error.
    return ScriptingResult(context.codings.map { it.toString() }, error)
  }

  private fun producer(context: ScriptingContext, delta: ElementDelta<*>): ElementProducer? {
    // Only the MySQL family is scripted. check throws IllegalStateException, which makeScript
    // reports as the result's error.
    check(context.dbms.isMysql) { "No script generator for ${context.dbms.displayName}" }
    return mysqlBaseProducer(context, delta.from, delta.to)
  }
}
