/*
 * Checks that the font and border extensions on a Cell set the wrapped component's values and
 * return the same cell, so calls can chain.
 */
package com.intellij.database.view.actions

import com.intellij.ui.dsl.builder.Cell
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.JLabel

class UiDslFunTest {
  @Test
  fun fontAndBorderSetTheComponentAndKeepTheCell() {
    val cell = Cell(JLabel("Name"))
    val bold = Font(Font.DIALOG, Font.BOLD, 14)
    val border = BorderFactory.createEmptyBorder(4, 4, 4, 4)
    assertSame(cell, cell.font(bold).border(border))
    assertSame(bold, cell.component.font)
    assertSame(border, cell.component.border)
  }
}
