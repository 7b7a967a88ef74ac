package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/** A data source the user configured: where to connect, as whom, and its further settings by name. */
public class LocalDataSource {
  private String myName = "";
  private String myUrl;
  private String myUsername;
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();

  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  public @Nullable String getUrl() {
    return myUrl;
  }

  public void setUrl(@Nullable String url) {
    myUrl = url;
  }

  public @Nullable String getUsername() {
    return myUsername;
  }

  public void setUsername(@Nullable String username) {
    myUsername = username;
  }

  public @Nullable String getAdditionalProperty(@NotNull String key) {
    return myAdditionalProperties.get(key);
  }

  public void setAdditionalProperty(@NotNull String key, @Nullable String value) {
    if (value == null) myAdditionalProperties.remove(key);
    else myAdditionalProperties.put(key, value);
  }
}
