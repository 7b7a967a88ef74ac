// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.DataContext, holding only what this project calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What an action sees of the place it runs from: values by data key name. */
@FunctionalInterface
public interface DataContext {
  String PROJECT = "project";

  @Nullable Object getData(@NotNull String dataId);
}
