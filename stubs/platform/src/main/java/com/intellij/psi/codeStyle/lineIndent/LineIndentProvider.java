// Stand-in for the IDE platform's com.intellij.psi.codeStyle.lineIndent.LineIndentProvider, holding only what this project calls.
package com.intellij.psi.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Gives the indent of a new line typed at an offset. */
public interface LineIndentProvider {
  /** Returned when the provider leaves the indent as it is. */
  String DO_NOT_ADJUST = new String("");

  String getLineIndent(Project project, Editor editor, Language language, int offset);

  boolean isSuitableFor(Language language);
}
