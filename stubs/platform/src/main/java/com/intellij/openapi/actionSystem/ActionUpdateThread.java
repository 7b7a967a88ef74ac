// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.ActionUpdateThread, holding only what this project calls.
package com.intellij.openapi.actionSystem;

/** The thread an action's update() runs on: background or the UI thread. */
public enum ActionUpdateThread {
  BGT, EDT
}
