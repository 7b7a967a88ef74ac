/*
 * Builds a tree from thread stack traces by walking each frame list from its end, so stacks whose
 * lists end with the same frames share nodes. Each node collects every stack that passes through
 * it.
 */
package com.intellij.xdebugger.impl.parallelStacks

fun List<ThreadStackTrace>.toStackTreeNode(): StackTreeNode {
  val tree = StackTreeNode()
  forEach { (stack, frames) ->
    val path = frames.toMutableList<FrameInfo?>().apply { add(null) }
    tree.addStackToTree(stack, path)
  }
  return tree
}

private fun StackTreeNode.addStackToTree(stack: StackWithId, frames: MutableList<FrameInfo?>) {
  var cur = this
  while (frames.isNotEmpty()) {
    check(frames.last() == cur.frame) { "Frame must be the same as the frame of tree node (${cur.frame} != ${frames.last()})" }
    cur.stacks += stack
    if (frames.last()?.isTopFrame == true) {
      cur.frame?.isTopFrame = true
    }
    frames.removeAt(frames.lastIndex)
    if (frames.isEmpty()) {
      return
    }
    val next = frames.last()!!
    cur = cur.next.getOrPut(next) { StackTreeNode(frame = next) }
  }
}
