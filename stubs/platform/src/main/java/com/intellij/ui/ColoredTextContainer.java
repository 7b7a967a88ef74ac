// Stand-in for the IDE platform's com.intellij.ui.ColoredTextContainer, holding only what this project calls.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

/** Receives the fragments of a presentation text. */
public interface ColoredTextContainer {
  void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes);
}
