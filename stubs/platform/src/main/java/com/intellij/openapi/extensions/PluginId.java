// Stand-in for the IDE platform's PluginId, holding only what this project calls.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A plugin's id; one instance per id string. */
public final class PluginId {
  private static final Map<String, PluginId> ourIds = new ConcurrentHashMap<>();

  private final String myIdString;

  private PluginId(String idString) {
    myIdString = idString;
  }

  public static @NotNull PluginId getId(@NotNull String idString) {
    return ourIds.computeIfAbsent(idString, PluginId::new);
  }

  public @NotNull String getIdString() {
    return myIdString;
  }

  @Override
  public String toString() {
    return myIdString;
  }
}
