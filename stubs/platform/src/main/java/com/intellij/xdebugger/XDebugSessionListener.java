// Stand-in for the IDE platform's com.intellij.xdebugger.XDebugSessionListener, holding only what this project calls.
package com.intellij.xdebugger;

/** Told of the changes of a debug session; every method does nothing unless overridden. */
public interface XDebugSessionListener {
  default void sessionPaused() {
  }

  default void beforeSessionResume() {
  }

  default void sessionResumed() {
  }

  default void sessionStopped() {
  }
}
