// Stand-in for the IDE platform's com.intellij.openapi.application.ApplicationManager, holding only what this project calls.
package com.intellij.openapi.application;

/** Holds the running application; null until the host sets one up. */
public final class ApplicationManager {
  private static Application ourApplication;

  private ApplicationManager() {
  }

  public static Application getApplication() {
    return ourApplication;
  }

  public static void setApplication(Application application) {
    ourApplication = application;
  }
}
