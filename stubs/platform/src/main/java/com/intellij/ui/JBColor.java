// Stand-in for the IDE platform's com.intellij.ui.JBColor, holding only what this project calls.
package com.intellij.ui;

import java.awt.Color;

/** A colour given for the light and the dark theme; the stand-in platform has the light theme only. */
public class JBColor extends Color {
  public JBColor(int rgb, int darkRGB) {
    // darkRGB is ignored here, so the colour stays light, while the platform's JBColor uses it
    // under a dark theme.
    super(rgb);
  }
}
