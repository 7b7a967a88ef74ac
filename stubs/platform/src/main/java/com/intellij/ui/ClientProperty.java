// Stand-in for the IDE platform's com.intellij.ui.ClientProperty, holding only what this project calls.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;

public final class ClientProperty {
  private ClientProperty() {
  }

  public static boolean isTrue(@Nullable Component component, @NotNull Object key) {
    return component instanceof JComponent && Boolean.TRUE.equals(((JComponent)component).getClientProperty(key));
  }
}
