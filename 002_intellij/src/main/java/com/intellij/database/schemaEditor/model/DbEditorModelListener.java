package com.intellij.database.schemaEditor.model;

import org.jetbrains.annotations.NotNull;

/** Hears of each change that an editor makes to a model. */
public interface DbEditorModelListener {
  /**
   * Called after the model's state and the element already hold the new text.
   */
  void modified(@NotNull DbEditorModel<?> model);
}
