package com.intellij.database.schemaEditor.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** An editor of a dialog, over models whose states are of type S. */
public interface DbVisualEditor<S> {
  @NotNull JComponent getComponent();

  /**
   * Null means no component is asked to take the focus.
   */
  @Nullable JComponent getPreferredFocusComponent();

  /** Whether the component scrolls by itself; the dialog puts any other in a scroll pane. */
  default boolean isScrolling() {
    return false;
  }
}
