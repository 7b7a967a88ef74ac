// Stand-in for the IDE platform's com.intellij.openapi.progress.ProcessCanceledException, holding only what this project calls.
package com.intellij.openapi.progress;

/** Thrown when the user cancels a running process; never swallowed. */
public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }
}
