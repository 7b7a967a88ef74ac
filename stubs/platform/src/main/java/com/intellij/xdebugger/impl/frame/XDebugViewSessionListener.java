// Stand-in for the IDE platform's com.intellij.xdebugger.impl.frame.XDebugViewSessionListener, holding only what this project calls.
package com.intellij.xdebugger.impl.frame;

import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.impl.frame.XDebugView.SessionEvent;

/** Hands a session's events to a view, until the view is disposed. */
public final class XDebugViewSessionListener implements XDebugSessionListener {
  private final XDebugView myView;
  private final XDebugSession mySession;

  private XDebugViewSessionListener(XDebugView view, XDebugSession session) {
    myView = view;
    mySession = session;
  }

  public static void attach(XDebugView view, XDebugSession session) {
    XDebugViewSessionListener listener = new XDebugViewSessionListener(view, session);
    session.addSessionListener(listener);
    Disposer.register(view, () -> session.removeSessionListener(listener));
  }

  /**
   * Only PAUSED, BEFORE_RESUME, RESUMED and STOPPED ever reach the view in this stub, unlike the
   * platform's listener, which also forwards frame changes and settings changes as FRAME_CHANGED
   * and SETTINGS_CHANGED.
   */
  private void send(SessionEvent event) {
    myView.processSessionEvent(event, mySession);
  }

  @Override
  public void sessionPaused() {
    send(SessionEvent.PAUSED);
  }

  @Override
  public void beforeSessionResume() {
    send(SessionEvent.BEFORE_RESUME);
  }

  @Override
  public void sessionResumed() {
    send(SessionEvent.RESUMED);
  }

  @Override
  public void sessionStopped() {
    send(SessionEvent.STOPPED);
  }
}
