// Stand-in for the IDE platform's com.intellij.openapi.extensions.ProjectExtensionPointName, holding only what this project calls.
package com.intellij.openapi.extensions;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ProjectExtensionPointName<T> {
  private final String myName;
  private final Map<Project, ExtensionPoint<T>> myPoints = new WeakHashMap<>();

  public ProjectExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public synchronized @NotNull ExtensionPoint<T> getPoint(@NotNull Project project) {
    // Here each project's point starts empty on first request and is held weakly by project; none
    // are filled from plugin descriptors.
    return myPoints.computeIfAbsent(project, p -> new ExtensionPoint<>());
  }

  public @NotNull List<T> getExtensions(@NotNull Project project) {
    return getPoint(project).getExtensionList();
  }
}
