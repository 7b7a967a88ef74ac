package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/** A data source the user configured, with its further settings by name. */
public class LocalDataSource {
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();

  public @Nullable String getAdditionalProperty(@NotNull String key) {
    return myAdditionalProperties.get(key);
  }

  public void setAdditionalProperty(@NotNull String key, @Nullable String value) {
    if (value == null) myAdditionalProperties.remove(key);
    else myAdditionalProperties.put(key, value);
  }
}
