// Stand-in for the IDE platform's com.intellij.psi.search.SearchScopeProvider, holding only what this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SearchScopeProvider {
  List<SearchScope> getGeneralSearchScopes(@NotNull Project project, @NotNull DataContext dataContext);
}
