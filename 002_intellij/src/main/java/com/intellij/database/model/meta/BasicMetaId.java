package com.intellij.database.model.meta;

import org.jetbrains.annotations.NotNull;

/**
 * The id of a property of model elements, by which the script generator flags what an alteration changes.
 */
public class BasicMetaId {
  private final String myName;

  public BasicMetaId(@NotNull String name) {
    myName = name;
  }

  @Override
  public String toString() {
    // The name is what getObjectProperty matches against property names.
    return myName;
  }
}
