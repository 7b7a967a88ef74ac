package iteration.cursors;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.xdebugger.frame.XStackFrame;

/** A stack frame read through a cursor: it stands for the frame it wraps and writes its text. */
public class XCustomizableStackFrame extends XStackFrame {
  private final XStackFrame frame;

  public XCustomizableStackFrame(XStackFrame frame) {
    this.frame = frame;
  }

  public XStackFrame getFrame() {
    return frame;
  }

  @Override
  public void customizePresentation(ColoredTextContainer component) {
    // The wrapped frame writes the text, so this frame looks exactly like it.
    frame.customizePresentation(component);
  }
}
