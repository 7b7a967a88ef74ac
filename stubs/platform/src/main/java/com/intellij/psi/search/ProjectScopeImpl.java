// Stand-in for the IDE platform's com.intellij.psi.search.ProjectScopeImpl, holding only what this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import org.jetbrains.annotations.NotNull;

public class ProjectScopeImpl extends GlobalSearchScope {
  /**
   * The file index is ignored; the platform uses it to tell which files the scope holds.
   */
  public ProjectScopeImpl(@NotNull Project project, @NotNull FileIndexFacade fileIndex) {
    super(project);
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Project Files";
  }
}
