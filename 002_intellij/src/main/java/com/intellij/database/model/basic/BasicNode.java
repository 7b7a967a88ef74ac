package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

/**
 * Anything shown as a node of the database view: model elements, families and the view's own groups.
 */
public interface BasicNode {
  /**
   * Never null: this is the text of the node in the database view.
   */
  @NotNull String getDisplayName();
}
