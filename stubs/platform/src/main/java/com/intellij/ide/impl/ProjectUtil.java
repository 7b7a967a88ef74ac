// Stand-in for the IDE platform's com.intellij.ide.impl.ProjectUtil, holding only what this project calls.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** The default folder of new projects: the setting project.default.dir, else Projects in the user's home. */
  public static @NotNull String getProjectPath() {
    return System.getProperty("project.default.dir", Path.of(System.getProperty("user.home"), "Projects").toString());
  }

  /** Opens the project in the folder, creating the folder when it is missing. */
  public static Project openOrCreateProject(@NotNull String name, @NotNull Path file) {
    try {
      Files.createDirectories(file);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Project project = new ProjectImpl(name, file.toString());
    ProjectManager.getInstance().openProject(project);
    return project;
  }
}
