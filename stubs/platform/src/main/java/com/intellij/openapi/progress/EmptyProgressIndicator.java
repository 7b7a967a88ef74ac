// Stand-in for the IDE platform's com.intellij.openapi.progress.EmptyProgressIndicator, holding only what this project calls.
package com.intellij.openapi.progress;

/** An indicator that only remembers whether it was canceled. */
public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean myCanceled;

  @Override
  public void cancel() {
    myCanceled = true;
  }

  @Override
  public boolean isCanceled() {
    return myCanceled;
  }
}
