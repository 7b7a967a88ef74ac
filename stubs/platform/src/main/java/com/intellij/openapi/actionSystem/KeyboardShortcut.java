// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.KeyboardShortcut, holding only what this project calls.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;
import java.util.Objects;

public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;
  private final KeyStroke mySecondKeyStroke;

  public KeyboardShortcut(@NotNull KeyStroke firstKeyStroke, @Nullable KeyStroke secondKeyStroke) {
    myFirstKeyStroke = firstKeyStroke;
    mySecondKeyStroke = secondKeyStroke;
  }

  /** Parses "alt 1" or "ctrl K, ctrl C" (the KeyStroke.getKeyStroke form); null if it is not a keystroke. */
  public static @Nullable KeyboardShortcut fromString(@NotNull String text) {
    // Unlike the platform, whose fromString reads a single keystroke and asserts that it parses,
    // this one also takes a second stroke after a comma and returns null for bad text.
    String[] parts = text.split(",", 2);
    KeyStroke first = KeyStroke.getKeyStroke(parts[0].trim());
    KeyStroke second = parts.length > 1 ? KeyStroke.getKeyStroke(parts[1].trim()) : null;
    return first == null || parts.length > 1 && second == null ? null : new KeyboardShortcut(first, second);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof KeyboardShortcut other && myFirstKeyStroke.equals(other.myFirstKeyStroke) &&
           Objects.equals(mySecondKeyStroke, other.mySecondKeyStroke);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFirstKeyStroke, mySecondKeyStroke);
  }

  @Override
  public String toString() {
    return text(myFirstKeyStroke) + (mySecondKeyStroke == null ? "" : ", " + text(mySecondKeyStroke));
  }

  private static String text(KeyStroke stroke) {
    String modifiers = KeyEvent.getModifiersExText(stroke.getModifiers());
    return (modifiers.isEmpty() ? "" : modifiers + "+") + KeyEvent.getKeyText(stroke.getKeyCode());
  }
}
