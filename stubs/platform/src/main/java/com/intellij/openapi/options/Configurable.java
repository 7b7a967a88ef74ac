// Stand-in for the IDE platform's com.intellij.openapi.options.Configurable, holding only what this project calls.
package com.intellij.openapi.options;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.ProjectExtensionPointName;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** A settings page: its form is filled from the settings by reset() and written back by apply(). */
public interface Configurable {
  ExtensionPointName<ConfigurableEP<Configurable>> APPLICATION_CONFIGURABLE = new ExtensionPointName<>("com.intellij.applicationConfigurable");
  ProjectExtensionPointName<ConfigurableEP<Configurable>> PROJECT_CONFIGURABLE = new ProjectExtensionPointName<>("com.intellij.projectConfigurable");

  @Nls String getDisplayName();

  @Nullable JComponent createComponent();

  boolean isModified();

  void apply();

  void reset();
}
