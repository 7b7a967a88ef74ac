package com.intellij.xdebugger.impl.parallelStacks

/**
 * A node of the merged stacks tree. The root has no frame; each child stands for a frame called from
 * its parent's frame, and lists the stacks that pass through it.
 */
class StackTreeNode(val frame: FrameInfo? = null) {
    val stacks: MutableCollection<StackWithId> = mutableListOf()
    /**
     * Children stay in the order they were first met.
     */
    val next: MutableMap<FrameInfo, StackTreeNode> = LinkedHashMap()
}
