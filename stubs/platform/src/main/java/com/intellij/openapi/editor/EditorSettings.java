// Stand-in for the IDE platform's com.intellij.openapi.editor.EditorSettings, holding only what this project calls.
package com.intellij.openapi.editor;

/** How an editor shows its text. Only soft wraps change the Swing pane here; the other settings have no view to change. */
public class EditorSettings {
  private boolean myUseSoftWraps = true;

  public boolean isUseSoftWraps() {
    return myUseSoftWraps;
  }

  public void setUseSoftWraps(boolean use) {
    myUseSoftWraps = use;
  }

  public void setWheelFontChangeEnabled(boolean enabled) {
  }

  public void setFoldingOutlineShown(boolean shown) {
  }

  public void setAdditionalLinesCount(int count) {
  }

  public void setLineNumbersShown(boolean shown) {
  }
}
