// Stand-in for the IDE platform's com.intellij.ide.util.PropertiesComponent, holding only what this project calls.
package com.intellij.ide.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The application's settings store: string values by name, kept for the application's lifetime. */
public final class PropertiesComponent {
  private static final PropertiesComponent INSTANCE = new PropertiesComponent();

  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static @NotNull PropertiesComponent getInstance() {
    return INSTANCE;
  }

  public @Nullable String getValue(@NotNull String name) {
    return myValues.get(name);
  }

  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) {
      myValues.remove(name);
    }
    else {
      myValues.put(name, value);
    }
  }
}
