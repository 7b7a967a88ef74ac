// Stand-in for the IDE platform's com.intellij.ui.speedSearch.SpeedSearchUtil, holding only what this project calls.
package com.intellij.ui.speedSearch;

import com.intellij.ui.SimpleColoredComponent;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public final class SpeedSearchUtil {
  private SpeedSearchUtil() {
  }

  /** Highlights the typed speed-search text in a row; the stand-in platform has no speed search, so there is nothing to mark. */
  public static void applySpeedSearchHighlighting(@NotNull JComponent speedSearchEnabledComponent,
                                                  @NotNull SimpleColoredComponent coloredComponent,
                                                  boolean mainTextOnly,
                                                  boolean selected) {
  }
}
