// Stand-in for the IDE platform's com.intellij.projectImport.ProjectAttachProcessor, holding only what this project calls.
package com.intellij.projectImport;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public abstract class ProjectAttachProcessor {
  public abstract boolean attachToProject(@NotNull Project project, @NotNull Path projectDir, @Nullable ProjectOpenedCallback callback);
}
