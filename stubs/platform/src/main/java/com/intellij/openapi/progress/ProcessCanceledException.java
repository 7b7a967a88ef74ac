// Stand-in for the IDE platform's ProcessCanceledException, holding only what this project calls.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
