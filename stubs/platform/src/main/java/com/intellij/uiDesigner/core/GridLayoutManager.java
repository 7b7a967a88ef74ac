// Stand-in for the IDE platform's com.intellij.uiDesigner.core.GridLayoutManager, holding only what this project calls.
package com.intellij.uiDesigner.core;

import java.awt.GridLayout;

/** A form's grid of rows and columns, with gaps between the cells. */
public class GridLayoutManager extends GridLayout {
  public void setHGap(int gap) {
    setHgap(gap);
  }
}
