/*
 * Gives every project's project view the bundle's files title instead of the default one.
 */
package com.intellij.database.ide;

import com.intellij.openapi.project.Project;
import com.intellij.ui.IdeUICustomization;

import org.jetbrains.annotations.NotNull;

final class DataGripIdeUICustomization extends IdeUICustomization {
  @Override
  public String getProjectViewTitle(@NotNull Project project) {
    return DataGripBundle.message("ui.customization.project.view.title.files");
  }
}
