// Stand-in for the IDE platform's com.intellij.openapi.project.impl.ProjectImpl, holding only what this project calls.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ProjectImpl implements Project {
  private final String myName;
  private final String myBasePath;

  public ProjectImpl(@NotNull String name, @NotNull String basePath) {
    myName = name;
    myBasePath = basePath;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName + " (" + myBasePath + ")";
  }
}
