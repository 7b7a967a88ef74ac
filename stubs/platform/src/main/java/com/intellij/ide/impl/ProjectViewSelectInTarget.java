// Stand-in for the IDE platform's com.intellij.ide.impl.ProjectViewSelectInTarget, holding only what this project calls.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

/** Selects an element in a view of the project: the last selection per project is kept as "viewId:path". */
public final class ProjectViewSelectInTarget {
  private static final Map<Project, String> ourSelection = new WeakHashMap<>();

  private ProjectViewSelectInTarget() {
  }

  public static synchronized void select(@NotNull Project project, Object toSelect, @NotNull String viewId, @Nullable String subviewId,
                                         @Nullable VirtualFile virtualSelectTarget, boolean requestFocus) {
    ourSelection.put(project, viewId + ":" + (virtualSelectTarget == null ? toSelect : virtualSelectTarget.getPath()));
  }

  public static synchronized @Nullable String getSelection(@NotNull Project project) {
    return ourSelection.get(project);
  }
}
