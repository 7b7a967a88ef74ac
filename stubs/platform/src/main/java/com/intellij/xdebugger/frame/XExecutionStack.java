// Stand-in for the IDE platform's com.intellij.xdebugger.frame.XExecutionStack, holding only what this project calls.
package com.intellij.xdebugger.frame;

import java.util.List;

/** The stack of one thread, handing out its frames, top frame first, in batches to a container. */
public abstract class XExecutionStack {
  private final String myDisplayName;

  protected XExecutionStack(String displayName) {
    myDisplayName = displayName;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  /** Hands on the frames from index firstFrameIndex on. */
  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  public interface XStackFrameContainer {
    void addStackFrames(List<XStackFrame> stackFrames, boolean last);

    void errorOccurred(String errorMessage);

    boolean isObsolete();
  }
}
