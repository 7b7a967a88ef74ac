// Stand-in for the IDE platform's com.intellij.openapi.keymap.Keymap, holding only what this project calls.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

public interface Keymap {
  @NotNull String getName();

  boolean canModify();

  Shortcut @NotNull [] getShortcuts(@NotNull String actionId);
}
