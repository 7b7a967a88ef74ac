// Stand-in for the IDE platform's com.intellij.openapi.project.ProjectManagerListener, holding only what this project calls.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public interface ProjectManagerListener {
  default void projectOpened(@NotNull Project project) {
  }
}
