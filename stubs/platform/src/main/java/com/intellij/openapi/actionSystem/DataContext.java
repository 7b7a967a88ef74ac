// Stand-in for the IDE platform's DataContext, holding only what this project calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the place an action is invoked from offers it (the project, the selection...), by data id. */
public interface DataContext {
  String PROJECT = "project";

  @Nullable Object getData(@NotNull String dataId);
}
