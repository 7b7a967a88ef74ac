// Stand-in for the IDE platform's com.intellij.openapi.progress.ProgressIndicator, holding only what this project calls.
package com.intellij.openapi.progress;

/** Tells a running task that it should stop. */
public interface ProgressIndicator {
  void cancel();

  boolean isCanceled();
}
