// Stand-in for the IDE platform's com.intellij.codeInspection.options.OptRegularComponent, holding only what this project calls.
package com.intellij.codeInspection.options;

/** A control of an inspection's options pane. */
public interface OptRegularComponent {
}
