package com.intellij.database.ide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the IDE customization, read from messages/DataGripBundle.properties.
 */
public final class DataGripBundle {
  /**
   * Base name for ResourceBundle.getBundle: dotted, without the .properties suffix.
   */
  private static final String BUNDLE = "messages.DataGripBundle";

  private DataGripBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    // A key missing from the bundle throws MissingResourceException; it never returns null.
    String text = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Texts without parameters are returned as written, so a quote in them needs no escaping.
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
