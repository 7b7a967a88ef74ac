// Stand-in for the IDE platform's com.intellij.ui.ColoredTextContainer, holding only what this project calls.
package com.intellij.ui;

/** Receives the fragments of a presentation text. */
public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);
}
