// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.ActionUpdateThread, holding only what this project calls.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
  BGT, EDT
}
