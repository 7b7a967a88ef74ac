/*
 * Checks that a click in the middle of the parallel stacks canvas hands on the frame drawn there
 * while the view shows a paused program, and that after pause the same click hands on nothing. The
 * view is built, laid out and painted by hand on the event thread, and the click is dispatched
 * straight to the canvas.
 */
package com.intellij.xdebugger.impl.parallelStacks

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XStackFrame
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import javax.swing.SwingUtilities

class ParallelStacksViewTest {
    @Test
    fun `a click on a frame hands it on while the tree is current`() {
        val picked = mutableListOf<XStackFrame>()
        SwingUtilities.invokeAndWait {
            // The callback collects each frame the view hands on.
            val view = ParallelStacksView(XDebugSession()) { picked += it }
            val active = TestStack(2, "write", "run", "main")
            val stacks = listOf(TestStack(1, "read", "run", "main"), active)
            // resume gets the stacks, active thread id 2 and the tree built from their traces.
            view.resume(stacks, 2, stacks.map(::traceOf).toStackTreeNode(), false)

            val component = view.mainComponent
            component.setSize(800, 600)
            // Size and layout are set by hand since the component is not in a window, so the
            // canvas has a size to paint and hit-test.
            component.doLayout()
            val canvas = component.getComponent(0)
            // Painting centers the view on the active thread's top box: "write" over the shared "run, main".
            component.paint(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).graphics)
            // A single left click at (400, 300), the middle of the 800 by 600 component.
            fun click() = canvas.dispatchEvent(MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 400, 300, 1, false,
                                                          MouseEvent.BUTTON1))
            click()
            // Only the active thread's top frame, write, is handed on.
            assertEquals(listOf(active.frames[0]), picked)

            // A running program's frames are stale: a click does nothing.
            view.pause()
            click()
            assertEquals(1, picked.size)
        }
    }
}
