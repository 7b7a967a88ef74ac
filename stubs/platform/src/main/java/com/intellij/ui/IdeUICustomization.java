// Stand-in for the IDE platform's com.intellij.ui.IdeUICustomization, holding only what this project calls.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class IdeUICustomization {
  public String getProjectViewTitle(@NotNull Project project) {
    return "Project";
  }
}
