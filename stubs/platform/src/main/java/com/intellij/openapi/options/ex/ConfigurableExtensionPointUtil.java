// Stand-in for the IDE platform's com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil, holding only what this project calls.
package com.intellij.openapi.options.ex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

public final class ConfigurableExtensionPointUtil {
  private static final Map<String, String> ourGroupParents = new LinkedHashMap<>();

  private ConfigurableExtensionPointUtil() {
  }

  /** Puts the group under the parent (top level when null), its names read from the bundle, which must exist. */
  public static synchronized void patch(@NotNull String groupId, @Nullable String parentId, @NotNull String bundle) {
    ResourceBundle.getBundle(bundle);
    ourGroupParents.put(groupId, parentId);
  }

  /** The patched groups, each with its parent (null: top level). */
  public static synchronized Map<String, String> getGroupParents() {
    return Collections.unmodifiableMap(new LinkedHashMap<>(ourGroupParents));
  }
}
