/*
 * Adds chainable helpers to a UI DSL cell that set its component's font or border and return that
 * cell.
 */
package com.intellij.database.view.actions

import com.intellij.ui.dsl.builder.Cell
import java.awt.Font
import javax.swing.JComponent
import javax.swing.border.Border

fun <J : JComponent> Cell<J>.font(font: Font): Cell<J> = applyToComponent { setFont(font) }
fun <J : JComponent> Cell<J>.border(border: Border): Cell<J> = applyToComponent { setBorder(border) }
