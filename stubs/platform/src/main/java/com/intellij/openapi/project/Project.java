// Stand-in for the IDE platform's com.intellij.openapi.project.Project, holding only what this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

/** An open project. */
public interface Project extends ComponentManager {
  String getName();

  /** A project here stays open until the host ends. */
  default boolean isDisposed() {
    // Always false here, unlike the platform.
    return false;
  }
}
