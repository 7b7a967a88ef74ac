// Stand-in for the IDE platform's com.intellij.openapi.application.Application, holding only what this project calls.
package com.intellij.openapi.application;

/** The running application. */
public class Application {
  private final boolean myUnitTestMode;

  public Application(boolean unitTestMode) {
    myUnitTestMode = unitTestMode;
  }

  public boolean isUnitTestMode() {
    return myUnitTestMode;
  }
}
