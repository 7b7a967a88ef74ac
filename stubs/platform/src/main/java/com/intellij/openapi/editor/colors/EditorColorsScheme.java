// Stand-in for the IDE platform's com.intellij.openapi.editor.colors.EditorColorsScheme, holding only what this project calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.Nullable;

/** The colour scheme: here the default one, each key looking as it does by default. */
public class EditorColorsScheme {
  public @Nullable TextAttributes getAttributes(@Nullable TextAttributesKey key) {
    return key == null ? null : key.getDefaultAttributes();
  }
}
