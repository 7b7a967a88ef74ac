package iteration.cursors;

import com.intellij.xdebugger.frame.XExecutionStack;

import java.util.List;

/**
 * Cursor over the execution stacks of a suspend context. next() reads the current stack with its
 * position, advance() moves on; hasMore() is false past the last one.
 */
public class XCustomizableSuspendContext {
  private final List<? extends XExecutionStack> stacks;
  private int index;

  public XCustomizableSuspendContext(List<? extends XExecutionStack> stacks) {
    this.stacks = stacks;
  }

  public boolean hasMore() {
    return index < stacks.size();
  }

  public IndexedXExecutionStack next() {
    // The index handed on is the stack's position in the list. Past the end, List.get throws.
    return new IndexedXExecutionStack(stacks.get(index), index);
  }

  public void advance() {
    index++;
  }
}
