// Stand-in for the IDE platform's com.intellij.ui.SimpleTextAttributes, holding only what this project calls.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;

/** How a fragment of rendered text looks: its colour, or null for the component's own foreground. */
public final class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(Color.GRAY);
  public static final SimpleTextAttributes EXCLUDED_ATTRIBUTES = new SimpleTextAttributes(new Color(0xB0, 0x60, 0x30));

  private final Color myFgColor;

  public SimpleTextAttributes(@Nullable Color fgColor) {
    myFgColor = fgColor;
  }

  public @Nullable Color getFgColor() {
    return myFgColor;
  }
}
