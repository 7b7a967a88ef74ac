/*
 * Tests toStackTreeNode, which merges thread traces from the bottom frame up: threads share a node
 * while their frames match by equality object and branch where they differ. The root has no frame
 * and lists every thread, each node lists the threads passing through it, and a node is a top
 * frame when at least one thread stops there. Frames equal in place but reached through different
 * callers stay in separate nodes.
 */
package com.intellij.xdebugger.impl.parallelStacks

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StackTreeTest {
    /**
     * Finds the one child whose frame prints as the place; single fails if none or several match.
     */
    private fun StackTreeNode.child(place: String) = next.values.single { it.frame.toString() == place }
    private fun StackTreeNode.ids() = stacks.map { it.id }

    @Test
    fun `threads share their common bottom frames once and branch where they differ`() {
        val tree = listOf(
            TestStack(1, "a", "b", "main"),
            TestStack(2, "c", "b", "main"),
            TestStack(3, "b", "main"),
        ).map(::traceOf).toStackTreeNode()

        assertNull(tree.frame)
        assertEquals(listOf(1L, 2L, 3L), tree.ids())
        val main = tree.next.values.single()
        assertEquals("main", main.frame.toString())
        assertEquals(listOf(1L, 2L, 3L), main.ids())
        // main is a caller in every trace, so it is not a top frame.
        assertFalse(main.frame!!.isTopFrame)

        val b = main.next.values.single()
        assertEquals(listOf(1L, 2L, 3L), b.ids())
        // Thread 3 stops in b, so b is a top frame although the others go on.
        assertTrue(b.frame!!.isTopFrame)

        // Children are listed a then c, in the order of threads 1 and 2.
        assertEquals(listOf("a", "c"), b.next.values.map { it.frame.toString() })
        assertEquals(listOf(1L), b.child("a").ids())
        assertEquals(listOf(2L), b.child("c").ids())
        assertTrue(b.child("a").frame!!.isTopFrame && b.child("c").frame!!.isTopFrame)
        assertTrue(b.child("a").next.isEmpty())
    }

    @Test
    fun `the same frame under different callers stays apart`() {
        // Both threads stop in wait under different callers, so wait appears twice, below read and
        // below write, each with one thread.
        val tree = listOf(TestStack(1, "wait", "read", "main"), TestStack(2, "wait", "write", "main"))
            .map(::traceOf).toStackTreeNode()

        val main = tree.child("main")
        assertEquals(listOf(1L), main.child("read").child("wait").ids())
        assertEquals(listOf(2L), main.child("write").child("wait").ids())
    }
}
