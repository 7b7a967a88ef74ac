// Stand-in for the IDE platform's com.intellij.openapi.editor.event.DocumentListener, holding only what this project calls.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

public interface DocumentListener {
  void documentChanged(@NotNull DocumentEvent event);
}
