// Stand-in for the IDE platform's com.intellij.xdebugger.frame.XStackFrame, holding only what this project calls.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;

/** One frame of a stack. */
public abstract class XStackFrame {
  /** Frames with equal non-null equality objects stand at the same place. */
  public Object getEqualityObject() {
    return null;
  }

  /** Writes the frame's text, by default its toString(). */
  public void customizePresentation(ColoredTextContainer component) {
    component.append(toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
