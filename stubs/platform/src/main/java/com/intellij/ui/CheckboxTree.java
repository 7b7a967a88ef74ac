// Stand-in for the IDE platform's com.intellij.ui.CheckboxTree, holding only what this project calls.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A tree of {@link CheckedTreeNode}s with a check box on each row; a click on an enabled box toggles it. */
public class CheckboxTree extends Tree {
  /** What else changes when a node is checked or unchecked. */
  public static class CheckPolicy {
    final boolean checkChildren;
    final boolean checkParent;
    final boolean uncheckParent;
    final boolean uncheckChildren;

    public CheckPolicy(boolean checkChildren, boolean checkParent, boolean uncheckParent, boolean uncheckChildren) {
      this.checkChildren = checkChildren;
      this.checkParent = checkParent;
      this.uncheckParent = uncheckParent;
      this.uncheckChildren = uncheckChildren;
    }
  }

  /** A check box followed by the row's text; subclasses fill the text in {@link #customizeRenderer}. */
  public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox myCheckbox = new JCheckBox();
    private final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer();

    /**
     * The second flag is ignored, and the box has only two states. The platform's renderer uses a
     * three-state box and, with that flag, shows a partly checked state on parents whose children
     * differ.
     */
    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(new BorderLayout());
      setOpaque(opaque);
      myCheckbox.setOpaque(false);
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {
      myTextRenderer.clear();
      myTextRenderer.setFont(tree.getFont());
      myTextRenderer.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
      setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
      setBorder(null);
      setToolTipText(null);
      CheckedTreeNode node = value instanceof CheckedTreeNode ? (CheckedTreeNode)value : null;
      myCheckbox.setVisible(node != null);
      if (node != null) {
        myCheckbox.setSelected(node.isChecked());
        myCheckbox.setEnabled(node.isEnabled());
      }
      myTextRenderer.setEnabled(node == null || node.isEnabled());
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                  boolean hasFocus) {
    }

    public ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }

    public JCheckBox getCheckbox() {
      return myCheckbox;
    }
  }

  private final CheckPolicy myCheckPolicy;

  public CheckboxTree(@NotNull CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root, @NotNull CheckPolicy checkPolicy) {
    super(new DefaultTreeModel(root));
    myCheckPolicy = checkPolicy;
    setCellRenderer(cellRenderer);
    setShowsRootHandles(true);
    ToolTipManager.sharedInstance().registerComponent(this);
    installSpeedSearch();
    // Only a left click on the box toggles a node here. The platform's checkbox tree also toggles
    // the selected rows' boxes with the space key.
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        int row = getRowForLocation(e.getX(), e.getY());
        if (row < 0 || !SwingUtilities.isLeftMouseButton(e)) return;
        Rectangle bounds = getRowBounds(row);
        int boxWidth = cellRenderer.getCheckbox().getPreferredSize().width;
        Object node = getPathForRow(row).getLastPathComponent();
        if (e.getX() < bounds.x + boxWidth && node instanceof CheckedTreeNode && ((CheckedTreeNode)node).isEnabled()) {
          setNodeState((CheckedTreeNode)node, !((CheckedTreeNode)node).isChecked());
          e.consume();
        }
      }
    });
  }

  /** The platform installs a speed search here; the stand-in has none. */
  protected void installSpeedSearch() {
  }

  /** Checks or unchecks the node, then its parents and children as the check policy says. */
  public void setNodeState(@NotNull CheckedTreeNode node, boolean checked) {
    node.setChecked(checked);
    if (checked ? myCheckPolicy.checkParent : myCheckPolicy.uncheckParent) {
      for (TreeNode p = node.getParent(); p instanceof CheckedTreeNode; p = p.getParent()) {
        if (((CheckedTreeNode)p).isChecked() != checked) ((CheckedTreeNode)p).setChecked(checked);
      }
    }
    if (checked ? myCheckPolicy.checkChildren : myCheckPolicy.uncheckChildren) {
      for (int i = 0; i < node.getChildCount(); i++) {
        if (node.getChildAt(i) instanceof CheckedTreeNode child && child.isChecked() != checked) setNodeState(child, checked);
      }
    }
    onNodeStateChanged(node);
    repaint();
  }

  protected void onNodeStateChanged(CheckedTreeNode node) {
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    TreePath path = getPathForLocation(event.getX(), event.getY());
    if (path == null) return null;
    int row = getRowForPath(path);
    Component c = getCellRenderer().getTreeCellRendererComponent(this, path.getLastPathComponent(), isRowSelected(row),
                                                                 isExpanded(row), getModel().isLeaf(path.getLastPathComponent()),
                                                                 row, false);
    String text = c instanceof JComponent ? ((JComponent)c).getToolTipText() : null;
    return text == null || text.isEmpty() ? null : text;
  }
}
