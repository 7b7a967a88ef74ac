// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.ActionManager, holding only what this project calls.
package com.intellij.openapi.actionSystem;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();

  public static ActionManager getInstance() {
    return ourInstance;
  }
}
