// Stand-in for the IDE platform's com.intellij.ui.dsl.builder.Cell, holding only what this project calls.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

/** One component placed in a form row of the UI DSL (Kotlin, as its task is a function with the component as receiver). */
class Cell<T : JComponent>(val component: T) {
  /** Runs the task on the component and gives this cell back. */
  fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }
}
