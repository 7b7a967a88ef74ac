// Stand-in for the IDE platform's com.intellij.openapi.editor.colors.TextAttributesKey, holding only what this project calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The name of a text look; a key with no attributes of its own looks like its fallback. */
public final class TextAttributesKey {
  private final String myName;
  private final TextAttributesKey myFallback;
  private final TextAttributes myDefaults;

  private TextAttributesKey(String name, TextAttributesKey fallback, TextAttributes defaults) {
    myName = name;
    myFallback = fallback;
    myDefaults = defaults;
  }

  /**
   * Each call makes a new key here; the platform keeps one key per name.
   */
  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String name, @NotNull TextAttributesKey fallback) {
    return new TextAttributesKey(name, fallback, null);
  }

  /** A key of the default scheme with its look. */
  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String name, @NotNull TextAttributes defaults) {
    return new TextAttributesKey(name, null, defaults);
  }

  public @Nullable TextAttributes getDefaultAttributes() {
    return myDefaults != null || myFallback == null ? myDefaults : myFallback.getDefaultAttributes();
  }

  @Override
  public String toString() {
    return myName;
  }
}
