// Stand-in for the IDE platform's com.intellij.openapi.application.ApplicationManager, holding only what this project calls.
package com.intellij.openapi.application;

/** Holds the running application; the host sets it up, else a plain one (not in unit test mode) is made. */
public final class ApplicationManager {
  private static Application ourApplication;

  public static synchronized Application getApplication() {
    if (ourApplication == null) ourApplication = new Application(false);
    return ourApplication;
  }

  public static synchronized void setApplication(Application application) {
    ourApplication = application;
  }
}
