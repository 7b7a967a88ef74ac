// Stand-in for the IDE platform's com.intellij.ide.actions.ActivateToolWindowAction, holding only what this project calls.
package com.intellij.ide.actions;

import org.jetbrains.annotations.NotNull;

/** The action that opens a tool window; its id is made from the tool window's id. */
public final class ActivateToolWindowAction {
  private ActivateToolWindowAction() {
  }

  public static @NotNull String getActionIdForToolWindow(@NotNull String toolWindowId) {
    return "Activate" + toolWindowId.replace(" ", "") + "ToolWindow";
  }
}
