// Stand-in for the IDE platform's com.intellij.xdebugger.impl.frame.XDebugView, holding only what this project calls.
package com.intellij.xdebugger.impl.frame;

import com.intellij.openapi.Disposable;
import com.intellij.xdebugger.XDebugSession;

import javax.swing.JComponent;
import javax.swing.Timer;

/** A view of a debug session, told of its events by XDebugViewSessionListener. */
public abstract class XDebugView implements Disposable {
  private static final int CLEAR_DELAY_MILLIS = 100;

  public enum SessionEvent {PAUSED, BEFORE_RESUME, RESUMED, STOPPED, FRAME_CHANGED, SETTINGS_CHANGED}

  private final Timer myClearTimer = new Timer(CLEAR_DELAY_MILLIS, e -> clear());

  protected XDebugView() {
    myClearTimer.setRepeats(false);
  }

  /** Clears the view after a short delay, so that a quick new stop (a step) does not flicker. */
  protected void requestClear() {
    myClearTimer.restart();
  }

  protected void cancelClear() {
    myClearTimer.stop();
  }

  public void clear() {
  }

  public abstract JComponent getMainComponent();

  public abstract void processSessionEvent(SessionEvent event, XDebugSession session);
}
