// Stand-in for the IDE platform's com.intellij.openapi.application.WriteAction, holding only what this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

/** Runs code that changes the model; there is one thread here, so it runs in place. */
public final class WriteAction {
  private WriteAction() {
  }

  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }
}
