// Stand-in for the IDE platform's com.intellij.psi.search.GlobalSearchScope, holding only what this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public abstract class GlobalSearchScope extends SearchScope {
  /**
   * The project is dropped here; the platform keeps it and returns it from getProject.
   */
  protected GlobalSearchScope(@Nullable Project project) {
  }
}
