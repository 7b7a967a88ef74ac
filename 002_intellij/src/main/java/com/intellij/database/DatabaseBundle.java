package com.intellij.database;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts the database plugin shows, from {@code messages/DatabaseBundle.properties}.
 */
public final class DatabaseBundle {
  private static final String BUNDLE = "messages.DatabaseBundle";

  private DatabaseBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    String text = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
