// Stand-in for the IDE platform's com.intellij.openapi.editor.DefaultLanguageHighlighterColors, holding only what this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/** The looks that languages' highlighters fall back to. */
public interface DefaultLanguageHighlighterColors {
  /**
   * These looks are fixed here; the platform takes them from the colour scheme.
   */
  TextAttributesKey KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD", new TextAttributes(new Color(0, 0, 128), Font.BOLD));
  TextAttributesKey STRING = createTextAttributesKey("DEFAULT_STRING", new TextAttributes(new Color(0, 128, 0), Font.BOLD));
  TextAttributesKey NUMBER = createTextAttributesKey("DEFAULT_NUMBER", new TextAttributes(Color.BLUE, Font.PLAIN));
  TextAttributesKey LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT", new TextAttributes(Color.GRAY, Font.ITALIC));
}
