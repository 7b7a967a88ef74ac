package com.intellij.database.dataSource;

import com.intellij.database.model.DasDataSource;
import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A data source the user configured, that connects to a database server, with its further settings by name.
 */
public class LocalDataSource implements DasDataSource {
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();

  /** The icon of the data source, before any decoration for its state. */
  public @NotNull Icon getBaseIcon() {
    return DatabaseIcons.Dbms;
  }

  public @Nullable String getAdditionalProperty(@NotNull String key) {
    return myAdditionalProperties.get(key);
  }

  public void setAdditionalProperty(@NotNull String key, @Nullable String value) {
    if (value == null) myAdditionalProperties.remove(key);
    else myAdditionalProperties.put(key, value);
  }
}
