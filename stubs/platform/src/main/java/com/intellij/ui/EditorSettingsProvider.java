// Stand-in for the IDE platform's com.intellij.ui.EditorSettingsProvider, holding only what this project calls.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import org.jetbrains.annotations.NotNull;

/** Customizes each editor an editor text field makes. */
public interface EditorSettingsProvider {
  void customizeSettings(@NotNull EditorEx editor);
}
