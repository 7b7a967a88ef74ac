// Stand-in for the IDE platform's ActionUpdateThread, holding only what this project calls.
package com.intellij.openapi.actionSystem;

/** The thread an action's update runs on: background or the event dispatch thread. */
public enum ActionUpdateThread {
  BGT, EDT
}
