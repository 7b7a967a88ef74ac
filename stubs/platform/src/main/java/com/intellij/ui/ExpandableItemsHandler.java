// Stand-in for the IDE platform's com.intellij.ui.ExpandableItemsHandler, holding only what this project calls.
package com.intellij.ui;

public interface ExpandableItemsHandler {
  /** Client property set on a component while it paints the expanded popup copy of a row that does not fit. */
  String EXPANDED_RENDERER = "ExpandedRenderer";
}
