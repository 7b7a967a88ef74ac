// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer, holding only what this project calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;
import org.jetbrains.annotations.NotNull;

public interface ActionConfigurationCustomizer {
  void customize(@NotNull ActionManager actionManager);
}
