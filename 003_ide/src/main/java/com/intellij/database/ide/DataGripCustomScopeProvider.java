/*
 * Supplies one extra general search scope: a project-wide scope built over the project's file
 * index, shown under a localized attached-directories name. The scope is created on first request
 * for a project and kept under the lazy key, so later requests for that project get the same
 * object.
 */
package com.intellij.database.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScopeImpl;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DataGripCustomScopeProvider implements SearchScopeProvider {

  /**
   * Project scope shown under the name of attached directories.
   */
  private static final NotNullLazyKey<GlobalSearchScope, Project> ATTACHED_DIRECTORIES_SCOPE =
    NotNullLazyKey.createLazyKey("ATTACHED_DIRECTORIES_SCOPE",
                                 project ->
                                   new ProjectScopeImpl(project, FileIndexFacade.getInstance(project)) {
                                     @NotNull
                                     @Override
                                     public String getDisplayName() {
                                       // Only the display name is overridden; which files fall
                                       // inside the scope is left to the inherited project scope,
                                       // which works from the file index facade passed in above.
                                       return DataGripBundle.message("scope.display.name.attached.directories");
                                     }
                                   });

  @Override
  public List<SearchScope> getGeneralSearchScopes(@NotNull Project project, @NotNull DataContext dataContext) {
    // The list always holds exactly one element; the lazy key computes the scope on first use for
    // this project and hands back the stored value afterwards.
    return Collections.singletonList(ATTACHED_DIRECTORIES_SCOPE.getValue(project));
  }
}
