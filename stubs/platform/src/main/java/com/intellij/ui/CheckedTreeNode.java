// Stand-in for the IDE platform's com.intellij.ui.CheckedTreeNode, holding only what this project calls.
package com.intellij.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/** A tree node with a check box state and an enabled flag; disabled nodes cannot be toggled by the user. */
public class CheckedTreeNode extends DefaultMutableTreeNode {
  /**
   * Starts unchecked here; the platform's node starts checked.
   */
  private boolean myChecked;
  private boolean myEnabled = true;

  public CheckedTreeNode(Object userObject) {
    super(userObject);
  }

  public boolean isChecked() {
    return myChecked;
  }

  public void setChecked(boolean checked) {
    myChecked = checked;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }
}
