// Stand-in for the IDE platform's com.intellij.util.ui.JBUI, holding only what this project calls.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import java.awt.Color;

public final class JBUI {
  private JBUI() {
  }

  public static final class Borders {
    private Borders() {
    }

    /** A line of the given colour on each side with a non-zero thickness. */
    public static @NotNull Border customLine(@NotNull Color color, int top, int left, int bottom, int right) {
      // Thicknesses are raw pixels here; the platform scales them for HiDPI.
      return new MatteBorder(top, left, bottom, right, color);
    }
  }

  public static final class CurrentTheme {
    private CurrentTheme() {
    }

    public static final class CustomFrameDecorations {
      private CustomFrameDecorations() {
      }

      public static @NotNull Color separatorForeground() {
        Color color = UIManager.getColor("Separator.foreground");
        return color != null ? color : Color.GRAY;
      }
    }
  }
}
