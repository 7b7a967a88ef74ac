package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/**
 * What a connection is opened with.
 */
public interface RawConnectionConfig {
  /**
   * Both getters may return null, so callers check before use.
   */
  @Nullable String getUrl();

  @Nullable String getDriverClass();
}
