package com.intellij.database;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The database plugin's messages, from {@code messages/DatabaseBundle.properties}; {@code {0}}-style parameters are
 * filled in.
 */
public final class DatabaseBundle {
  private static final String BUNDLE = "messages.DatabaseBundle";

  private DatabaseBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the pattern is returned as written, so quotes and braces in it are not
    // treated as MessageFormat syntax.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
