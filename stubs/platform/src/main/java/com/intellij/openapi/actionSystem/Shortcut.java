// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.Shortcut, holding only what this project calls.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
