package iteration.cursors;

import com.intellij.xdebugger.frame.XStackFrame;

import java.util.List;

/**
 * Cursor over stack frames. next() reads the current frame, advance() moves on; hasMore() is
 * false past the last one.
 */
public class XCustomizableStackFrames {
  private final List<? extends XStackFrame> frames;
  /**
   * Starts at 0, the first frame.
   */
  private int index;

  public XCustomizableStackFrames(List<? extends XStackFrame> frames) {
    this.frames = frames;
  }

  public boolean hasMore() {
    return index < frames.size();
  }

  public XCustomizableStackFrame next() {
    // next() does not move the cursor, so two calls wrap the same frame twice. Past the end,
    // List.get throws.
    return new XCustomizableStackFrame(frames.get(index));
  }

  public void advance() {
    index++;
  }
}
