package com.intellij.xdebugger.impl.parallelStacks

import com.intellij.openapi.Disposable
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext

/** A frame at a named place; frames of different threads at one place are equal. */
class TestFrame(private val place: String) : XStackFrame() {
    /**
     * Equality goes by place, so frames of different threads at one place merge in the stack tree.
     */
    override fun getEqualityObject(): Any = place
    override fun toString() = place
}

/** A thread's stack, top frame first. */
class TestStack(val id: Long, vararg places: String) : XExecutionStack("thread $id") {
    val frames: List<XStackFrame> = places.map { TestFrame(it) }

    override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
        // Frames before the requested index are left out, and every batch is the last.
        container.addStackFrames(frames.drop(firstFrameIndex), true)
    }
}

/** Counts its loads; by default hands all stacks in one last batch. */
class TestContext(private val stacks: List<TestStack>) : XSuspendContext() {
    var loads = 0
    /**
     * Tests swap this to hold the container or report an error instead of answering.
     */
    var answer: (XExecutionStackContainer) -> Unit = { it.addExecutionStack(stacks, true) }

    /**
     * The first stack is the active one. An empty list throws.
     */
    override fun getActiveExecutionStack(): XExecutionStack = stacks.first()

    override fun computeExecutionStacks(container: XExecutionStackContainer) {
        loads++
        answer(container)
    }
}

class TestDebugView(session: XDebugSession, parent: Disposable) : ParallelStacksDebugView(session, parent) {
    /**
     * Thread ids come from TestStack. Any other stack type fails the cast.
     */
    override fun getThreadId(stack: XExecutionStack): Long = (stack as TestStack).id
}

/**
 * Only each thread's first frame is marked as the top frame.
 */
fun traceOf(stack: TestStack) =
    ThreadStackTrace(StackWithId(stack, stack.id), stack.frames.mapIndexed { i, frame -> FrameInfo(frame, stack, i == 0) })
