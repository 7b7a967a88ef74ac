// Stand-in for the IDE platform's com.intellij.openapi.roots.FileIndexFacade, holding only what this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class FileIndexFacade {
  public static FileIndexFacade getInstance(@NotNull Project project) {
    // Each call gives a new facade, unlike the platform, which keeps one service per project.
    return new FileIndexFacade();
  }
}
