// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.Shortcut, holding only what this project calls.
package com.intellij.openapi.actionSystem;

/** A shortcut bound to an action in a keymap; shortcuts are compared by value. */
public abstract class Shortcut {
}
