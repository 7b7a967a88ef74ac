// Stand-in for the IDE platform's Strings, holding only what this project calls.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public final class Strings {
  private Strings() {
  }

  public static boolean isNotEmpty(@Nullable String s) {
    return StringUtil.isNotEmpty(s);
  }

  public static @NotNull String join(@NotNull Collection<? extends String> strings, @NotNull String separator) {
    return String.join(separator, strings);
  }
}
