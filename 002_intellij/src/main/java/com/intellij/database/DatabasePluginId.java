/*
 * Gives the database plugin's id, looked up from its fixed id string on every call.
 */
package com.intellij.database;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

/** The id of the database plugin. */
public final class DatabasePluginId {
  private DatabasePluginId() {
  }

  public static @NotNull PluginId get() {
    return PluginId.getId("com.intellij.database");
  }
}
