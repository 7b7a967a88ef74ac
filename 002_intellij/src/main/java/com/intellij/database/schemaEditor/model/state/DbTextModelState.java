package com.intellij.database.schemaEditor.model.state;

import org.jetbrains.annotations.NotNull;

/** The text an editor holds for a property of an element; each change makes a new state. */
public final class DbTextModelState {
  /**
   * Immutable; states are compared by reference to find their model.
   */
  private final String myText;

  public DbTextModelState(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }
}
