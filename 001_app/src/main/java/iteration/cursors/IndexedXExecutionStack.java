package iteration.cursors;

import com.intellij.xdebugger.frame.XExecutionStack;

/** An execution stack together with its position among the stacks of its suspend context. */
public class IndexedXExecutionStack extends XExecutionStack {
  private final XExecutionStack stack;
  private final int index;

  public IndexedXExecutionStack(XExecutionStack stack, int index) {
    // The display name is read once here, so a later rename of the wrapped stack does not show.
    super(stack.getDisplayName());
    this.stack = stack;
    this.index = index;
  }

  public XExecutionStack getStack() {
    return stack;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public void computeStackFrames(int firstFrameIndex, XStackFrameContainer container) {
    // Frames come straight from the wrapped stack, with the same start index and container.
    stack.computeStackFrames(firstFrameIndex, container);
  }
}
