// Stand-in for the IDE platform's com.intellij.util.ui.UIUtil, holding only what this project calls.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;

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
}
