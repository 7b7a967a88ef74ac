package com.intellij.database.model.basic;

import com.intellij.database.dataSource.DataScope;
import org.jetbrains.annotations.NotNull;

/**
 * The root of a modifiable model.
 */
public interface BasicModRoot {
  /** The schemas of every database under the root. */
  @NotNull Iterable<? extends DataScope> getAllSchemas();
}
