// Stand-in for the IDE platform's com.intellij.ui.ColoredTextContainer, holding only what this project calls.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public interface ColoredTextContainer {
  void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes);
}
