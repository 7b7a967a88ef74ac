// Stand-in for the IDE platform's com.intellij.ui.ColoredTreeCellRenderer, holding only what this project calls.
package com.intellij.ui;

/** The text part of a tree row: filled anew for each row that is painted. */
public class ColoredTreeCellRenderer extends SimpleColoredComponent {
}
