// Stand-in for the IDE platform's com.intellij.openapi.application.ConfigImportHelper, holding only what this project calls.
package com.intellij.openapi.application;

/** Imports settings at the first start; a user with nothing to import is a new user. */
public final class ConfigImportHelper {
  private static boolean ourNewUser = true;

  private ConfigImportHelper() {
  }

  public static boolean isNewUser() {
    return ourNewUser;
  }

  /** Set by the start once it found (false) or did not find (true) settings to import. */
  public static void setNewUser(boolean newUser) {
    ourNewUser = newUser;
  }
}
