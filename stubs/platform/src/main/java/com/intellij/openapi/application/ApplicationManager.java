// Stand-in for the IDE platform's com.intellij.openapi.application.ApplicationManager, holding only what this project calls.
package com.intellij.openapi.application;

/** Holds the running application (not in unit test mode). */
public final class ApplicationManager {
  private static Application ourApplication;

  public static synchronized Application getApplication() {
    if (ourApplication == null) ourApplication = new Application(false);
    return ourApplication;
  }
}
