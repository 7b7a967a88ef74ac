// Stand-in for the IDE platform's com.intellij.xdebugger.frame.XSuspendContext, holding only what this project calls.
package com.intellij.xdebugger.frame;

import java.util.List;

/** The state of the debuggee at a stop: its threads, handed out in batches to a container. */
public abstract class XSuspendContext {
  /** The stack of the thread that stopped, or null. */
  public XExecutionStack getActiveExecutionStack() {
    return null;
  }

  public abstract void computeExecutionStacks(XExecutionStackContainer container);

  public interface XExecutionStackContainer {
    void addExecutionStack(List<XExecutionStack> executionStacks, boolean last);

    void errorOccurred(String errorMessage);

    boolean isObsolete();
  }
}
