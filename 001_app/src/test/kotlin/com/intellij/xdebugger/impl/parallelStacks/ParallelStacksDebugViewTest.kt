/*
 * Tests when ParallelStacksDebugView loads a suspend context's stacks: once per pause, not again
 * while a pause is already loaded, and not as valid if the program resumes or the debugger reports
 * an error during loading. Each test shows the view in a window on the event thread, drives the
 * session, then waits for queued event-thread work before checking the context's load count and
 * the view's valid flag.
 */
package com.intellij.xdebugger.impl.parallelStacks

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext.XExecutionStackContainer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import javax.swing.JFrame
import javax.swing.SwingUtilities

/** The view is loaded only while it shows, so these tests open a window (a display is needed). */
class ParallelStacksDebugViewTest {
    private val session = XDebugSession()
    private val parent = Disposable { }
    /**
     * Two threads sharing b and main; the context counts each computeExecutionStacks call.
     */
    private val context = TestContext(listOf(TestStack(1, "a", "b", "main"), TestStack(2, "c", "b", "main")))
    private lateinit var view: TestDebugView
    private lateinit var frame: JFrame

    @BeforeEach
    fun open() = SwingUtilities.invokeAndWait {
        view = TestDebugView(session, parent)
        frame = JFrame()
        frame.add(view.mainComponent)
        frame.setSize(400, 300)
        frame.isVisible = true
    }

    @AfterEach
    fun close() = SwingUtilities.invokeAndWait {
        frame.dispose()
        Disposer.dispose(parent)
    }

    /**
     * An empty task on the event thread returns once the tasks queued before it have run, so work
     * posted by the session is finished.
     */
    private fun flush() = SwingUtilities.invokeAndWait { }

    @Test
    fun `loads once per pause`() {
        session.positionReached(context)
        flush()
        assertEquals(1, context.loads)
        assertTrue(view.valid.get())

        // updateView on a view already loaded for this pause reports true without asking the
        // context again.
        assertTrue(view.updateView(session, false).blockingGet(5000)!!)
        assertEquals(1, context.loads)

        // A new pause loads again even with the same context.
        session.positionReached(context)
        flush()
        assertEquals(2, context.loads)
        assertTrue(view.valid.get())
    }

    @Test
    fun `a resume during loading leaves the view invalid`() {
        var pending: XExecutionStackContainer? = null
        val answer = context.answer
        // The answer keeps the container without filling it, so loading stays open until the test
        // answers.
        context.answer = { pending = it }
        session.positionReached(context)
        flush()
        session.resume()
        // After resume the container reports itself obsolete, and stacks added to it then do not
        // make the view valid.
        assertTrue(pending!!.isObsolete)
        pending!!.addExecutionStack(listOf(TestStack(1, "main")), true)
        flush()
        assertFalse(view.valid.get())

        context.answer = answer
        session.positionReached(context)
        flush()
        // The next pause loads afresh and succeeds, as the count of 2 shows.
        assertEquals(2, context.loads)
        assertTrue(view.valid.get())
    }

    @Test
    fun `an error from the debugger does not mark the view loaded`() {
        val answer = context.answer
        // errorOccurred ends loading without marking the view valid, so the next updateView loads
        // again and the count rises to 2.
        context.answer = { it.errorOccurred("connection lost") }
        session.positionReached(context)
        flush()
        assertFalse(view.valid.get())

        context.answer = answer
        assertTrue(view.updateView(session, false).blockingGet(5000)!!)
        assertEquals(2, context.loads)
    }
}
