package com.intellij.xdebugger.impl.parallelStacks

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame

/**
 * A frame of the given stack. Two infos are equal when their frames stand at the same place (the
 * frame's equality object, else the frame itself), so equal frames of two threads merge into one
 * tree node. isTopFrame takes no part in equality, because the merge sets it on tree keys.
 */
class FrameInfo(val frame: XStackFrame, val stack: XExecutionStack, var isTopFrame: Boolean) {
    /**
     * Read anew on every call, so equals and hashCode follow the frame's current equality object.
     */
    private val place: Any get() = frame.equalityObject ?: frame

    /**
     * The stack is not compared, so frames of different threads can be equal and share one tree
     * node.
     */
    override fun equals(other: Any?): Boolean = other is FrameInfo && place == other.place

    override fun hashCode(): Int = place.hashCode()

    /**
     * Joins only the text fragments, dropping their attributes.
     */
    override fun toString(): String = buildString { frame.customizePresentation { fragment, _ -> append(fragment) } }
}
