// Stand-in for the IDE platform's com.intellij.lang.ParserDefinition, holding only what this project calls.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** How a language's files are parsed. */
public interface ParserDefinition {
  /** The syntax tree of a file of the language (or one of its dialects) with that name and text. */
  @NotNull PsiFile createFile(@NotNull String name, @NotNull CharSequence text, @NotNull Language language, @NotNull Project project);
}
