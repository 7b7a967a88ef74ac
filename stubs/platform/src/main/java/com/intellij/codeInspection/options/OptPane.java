// Stand-in for the IDE platform's com.intellij.codeInspection.options.OptPane, holding only what this project calls.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** An inspection's options pane: its controls, top to bottom. */
public record OptPane(@NotNull List<OptRegularComponent> components) {
  public static @NotNull OptPane pane(OptRegularComponent @NotNull ... components) {
    return new OptPane(List.of(components));
  }

  public static @NotNull OptNumber number(@NotNull String bindId, @NotNull String splitLabel, int minValue, int maxValue) {
    return new OptNumber(bindId, splitLabel, minValue, maxValue);
  }
}
