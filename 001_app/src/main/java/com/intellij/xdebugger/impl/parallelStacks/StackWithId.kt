package com.intellij.xdebugger.impl.parallelStacks

import com.intellij.xdebugger.frame.XExecutionStack

/**
 * An execution stack with the id of its thread.
 */
class StackWithId(val stack: XExecutionStack, val id: Long)
