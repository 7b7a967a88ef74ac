package com.intellij.database.view.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/** The looks that the data source forms share. */
public final class DsUiDefaults {
  /** The margin around a form's panel. */
  public static final Border DEFAULT_PANEL_BORDER = BorderFactory.createEmptyBorder(8, 8, 8, 8);

  /**
   * Holds only constants and is not to be instantiated.
   */
  private DsUiDefaults() {
  }
}
