// Stand-in for the IDE platform's com.intellij.openapi.editor.CustomFileDropHandler, holding only what this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.Transferable;

/** Handles files dropped on the editor before the default handling; handleDrop returns false to pass them on. */
public abstract class CustomFileDropHandler {
  public abstract boolean canHandle(@NotNull Transferable t, @Nullable Editor editor);

  public abstract boolean handleDrop(@NotNull Transferable t, @Nullable Editor editor, Project project);
}
