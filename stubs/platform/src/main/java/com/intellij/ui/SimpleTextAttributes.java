// Stand-in for the IDE platform's com.intellij.ui.SimpleTextAttributes, holding only what this project calls.
package com.intellij.ui;

/** The look of a text fragment; the stand-in knows plain text only. */
public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes();
}
