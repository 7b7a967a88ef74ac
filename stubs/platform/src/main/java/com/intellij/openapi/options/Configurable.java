// Stand-in for the IDE platform's com.intellij.openapi.options.Configurable, holding only what this project calls.
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** A settings page: its form is filled from the settings by reset() and written back by apply(). */
public interface Configurable {
  @Nls String getDisplayName();

  @Nullable JComponent createComponent();

  boolean isModified();

  void apply();

  void reset();
}
