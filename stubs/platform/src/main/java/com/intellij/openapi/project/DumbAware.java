// Stand-in for the IDE platform's DumbAware, holding only what this project calls.
package com.intellij.openapi.project;

/** Marks an action that works while indexes are being built. */
public interface DumbAware {
}
