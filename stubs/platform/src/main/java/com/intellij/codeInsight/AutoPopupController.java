// Stand-in for the IDE platform's com.intellij.codeInsight.AutoPopupController, holding only what this project calls.
package com.intellij.codeInsight;

import com.intellij.openapi.util.Key;

/** The completion popup that opens by itself. */
public final class AutoPopupController {
  /** Set on an editor whose completion opens when it gets the focus. */
  public static final Key<Boolean> AUTO_POPUP_ON_FOCUS_GAINED = Key.create("AutoPopupOnFocusGained");

  private AutoPopupController() {
  }
}
