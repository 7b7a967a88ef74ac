package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

/**
 * A data source's database model that can be modified.
 */
public interface BasicModModel {
  @NotNull BasicModRoot getRoot();
}
