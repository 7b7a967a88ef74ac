// Stand-in for the IDE platform's com.intellij.application.options.CodeStyle, holding only what this project calls.
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.IdentityHashMap;
import java.util.Map;

/** The code style in force: one settings container a project. */
public final class CodeStyle {
  private static final Map<Project, CodeStyleSettings> SETTINGS = new IdentityHashMap<>();

  private CodeStyle() {
  }

  public static synchronized CodeStyleSettings getSettings(Project project) {
    return SETTINGS.computeIfAbsent(project, p -> new CodeStyleSettings());
  }

  public static CodeStyleSettings getSettings(PsiFile file) {
    return getSettings(file.getProject());
  }
}
