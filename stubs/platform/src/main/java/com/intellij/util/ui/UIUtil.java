// Stand-in for the IDE platform's com.intellij.util.ui.UIUtil, holding only what this project calls.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UIUtil {
  private UIUtil() {
  }

  /** Runs at once on the event dispatch thread, else queues the runnable there. */
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /** Lays out lines of text centred one under the other, from a top edge. */
  public static final class TextPainter {
    private final List<String> myLines = new ArrayList<>();
    private int myTop;

    public @NotNull TextPainter appendLine(@NotNull String line) {
      myLines.add(line);
      return this;
    }

    public @NotNull List<String> getLines() {
      return Collections.unmodifiableList(myLines);
    }

    /** The top edge of the last drawing. */
    public int getTop() {
      return myTop;
    }

    public void draw(@NotNull Graphics g, int width, int top) {
      myTop = top;
      FontMetrics metrics = g.getFontMetrics();
      int y = top;
      for (String line : myLines) {
        g.drawString(line, (width - metrics.stringWidth(line)) / 2, y + metrics.getAscent());
        y += metrics.getHeight();
      }
    }
  }
}
