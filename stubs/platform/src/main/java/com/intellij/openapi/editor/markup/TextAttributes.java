// Stand-in for the IDE platform's com.intellij.openapi.editor.markup.TextAttributes, holding only what this project calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

/** How a piece of text looks: its colour and font style ({@link Font#BOLD}, {@link Font#ITALIC}). */
public class TextAttributes {
  /**
   * Fixed once built, unlike the platform's class, which has setters.
   */
  private final Color myForeground;
  private final int myFontType;

  public TextAttributes(Color foreground, int fontType) {
    myForeground = foreground;
    myFontType = fontType;
  }

  public Color getForegroundColor() {
    return myForeground;
  }

  public int getFontType() {
    return myFontType;
  }
}
