// Stand-in for the IDE platform's com.intellij.codeInspection.options.OptNumber, holding only what this project calls.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;

/** A number field bound to the option {@code bindId}, allowing values from {@code minValue} to {@code maxValue}. */
public record OptNumber(@NotNull String bindId, @NotNull String splitLabel, int minValue, int maxValue) implements OptRegularComponent {
}
