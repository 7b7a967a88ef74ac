// Stand-in for the IDE platform's ActionGroup, holding only what this project calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action that holds other actions (a menu). */
public abstract class ActionGroup extends AnAction {
  public abstract AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
