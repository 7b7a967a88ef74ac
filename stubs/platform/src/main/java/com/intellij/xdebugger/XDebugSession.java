// Stand-in for the IDE platform's com.intellij.xdebugger.XDebugSession, holding only what this project calls.
package com.intellij.xdebugger;

import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A debug session: the debugger reports a stop, a resume or the end, and the session tells its listeners. */
public class XDebugSession {
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile XSuspendContext mySuspendContext;

  /** The stop the session is paused at, null while running or stopped. */
  public XSuspendContext getSuspendContext() {
    return mySuspendContext;
  }

  public void addSessionListener(XDebugSessionListener listener) {
    myListeners.add(listener);
  }

  public void removeSessionListener(XDebugSessionListener listener) {
    myListeners.remove(listener);
  }

  /** The debugger stopped: the session pauses at the given context. */
  public void positionReached(XSuspendContext suspendContext) {
    mySuspendContext = suspendContext;
    myListeners.forEach(XDebugSessionListener::sessionPaused);
  }

  public void resume() {
    myListeners.forEach(XDebugSessionListener::beforeSessionResume);
    mySuspendContext = null;
    myListeners.forEach(XDebugSessionListener::sessionResumed);
  }

  public void stop() {
    mySuspendContext = null;
    myListeners.forEach(XDebugSessionListener::sessionStopped);
  }
}
