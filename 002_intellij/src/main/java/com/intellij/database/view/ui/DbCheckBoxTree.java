/*
 * Shows database schema nodes as a checkbox tree in which checking an "All" node, one whose object
 * is the "*" marker, disables its sibling nodes of that kind. Check changes flow both ways: a
 * reporter on the root node pushes node checks into the tree, and onNodeStateChanged recomputes
 * enabled flags through updateEnabled. The tree must use a FilteringTree.SearchTreeModel, because
 * every lookup between CheckedTreeNode and schema node goes through it. The nested renderer draws
 * a separator line between each "All" row and the sibling that follows it.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.view.DbSchemaNode;
import com.intellij.database.view.DbSchemaNodeReporter;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.ExpandableItemsHandler;
import com.intellij.ui.FilteringTree;
import com.intellij.ui.FilteringTree.SearchTreeModel;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbCheckBoxTree<N extends DbSchemaNode<N>> extends CheckboxTree {
  public DbCheckBoxTree(@NotNull CheckedTreeNode root, @NotNull CheckboxTree.CheckboxTreeCellRenderer renderer) {
    // The row height comes from rendering the root once, and it must be fixed before
    // setLargeModel, because Swing's large-model mode relies on a fixed positive row height.
    super(renderer, root, new CheckPolicy(false, true, true, false));

    installReporter(root);

    Component component = renderer.getTreeCellRendererComponent(this, root, true, true, false, 0, true);
    setRowHeight(component.getPreferredSize().height);

    setLargeModel(true);
  }

  private void installReporter(@NotNull CheckedTreeNode root) {
    N rootNode = (N)root.getUserObject();

    // The reporter turns a check made on the schema node into a tree-node state change, found
    // through the search model, so the checkbox and any dependent parent or child states follow
    // it.
    rootNode.setRootReporter(new DbSchemaNodeReporter<N>() {
      @Override
      public void onNodeChecked(@NotNull N node) {
        DbCheckBoxTree.this.setNodeState((CheckedTreeNode)getSearchModel().getNode(node), node.isChecked());
      }
    });
  }

  @Override
  public void setModel(TreeModel newModel) {
    super.setModel(newModel);
  }

  @Override
  protected void installSpeedSearch() {
  }

  @Override
  protected void processKeyEvent(KeyEvent e) {
    // Space toggles every enabled selected node to the opposite of the lead row's state: if the
    // lead row is checked, all are unchecked, and if there is no lead row or it is unchecked, all
    // are checked. With no enabled selection the event is left unconsumed.
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiers() == 0) {
      TreePath path = getLeadSelectionPath();
      CheckedTreeNode node = path == null ? null : ObjectUtils.tryCast(path.getLastPathComponent(), CheckedTreeNode.class);
      boolean state = node != null && node.isChecked();
      CheckedTreeNode[] sel = getSelectedNodes(CheckedTreeNode.class, o -> o.isEnabled());
      if (ArrayUtilRt.isEmpty(sel)) return;
      for (CheckedTreeNode treeNode : sel) {
        setNodeState(treeNode, !state);
      }
      updateFromNodes();
      e.consume();
    }
    else if (e.getID() == KeyEvent.KEY_TYPED && e.getKeyChar() == KeyEvent.VK_SPACE) {
      // swallow
    }
    else {
      super.processKeyEvent(e);
    }
  }

  /**
   * Recomputes enabled flags for the whole tree, because a null root makes updateEnabled start
   * from the model's root object.
   */
  public void updateFromNodes() {
    updateEnabled(this, null);
  }

  public static abstract class CellWithUnderlinedAllRenderer<N extends DbSchemaNode<N>> extends CheckboxTree.CheckboxTreeCellRenderer {
    private final Color SEP_COLOR = JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground();
    private final Border OVERLINE = JBUI.Borders.customLine(SEP_COLOR, 1, 0, 0, 0);
    private final Border UNDERLINE = JBUI.Borders.customLine(SEP_COLOR, 0, 0, 1, 0);

    public CellWithUnderlinedAllRenderer() {
      super(true, false);
    }

    @Override
    public void customizeRenderer(JTree baseTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // Without a DbCheckBoxTree over a SearchTreeModel and a CheckedTreeNode value, nothing is
      // customized, not even speed-search highlighting.
      DbCheckBoxTree<N> tree = ObjectUtils.tryCast(baseTree, DbCheckBoxTree.class);
      CheckedTreeNode treeNode = ObjectUtils.tryCast(value, CheckedTreeNode.class);
      if (tree == null || !(tree.getModel() instanceof SearchTreeModel) || treeNode == null) return;
      ColoredTreeCellRenderer renderer = getTextRenderer();
      N node = tree.getSearchModel().getUserObject(treeNode);
      if (node != null) {
        customizeCheckboxRenderer(tree, node);
        setToolTipText(treeNode.isEnabled() ? "" : DatabaseBundle.message("not.editable.because.all.check.box.is.selected"));
        // Inside the expanded-item popup the separator is dropped so that the wide copy of the row
        // carries no line.
        if (ClientProperty.isTrue(baseTree, ExpandableItemsHandler.EXPANDED_RENDERER)) {
          setBorder(null);
        }
        else {
          updateBorder(baseTree, treeNode, node);
        }
      }
      SpeedSearchUtil.applySpeedSearchHighlighting(tree, renderer, true, selected);
    }

    /**
     * Pairs an "All" row c0 with the next sibling c1 and puts the line on whichever of the two
     * renders the longer text. For "All Schemas" (11 chars) above "public" (6), t0 is longer, so
     * the "All" row gets UNDERLINE and "public" gets none; with a longer sibling text, that
     * sibling gets OVERLINE instead.
     */
    protected void updateBorder(JTree baseTree, @NotNull TreeNode treeNode, @NotNull N node) {
      TreeNode parent = treeNode.getParent();
      int idx = parent != null ? parent.getIndex(treeNode) : -1;
      N c0 = idx == -1 ? null : node, c1;
      if (node.getObject() == "*") {
        c1 = idx == -1 ? null : getChild(parent, idx + 1);
      }
      else {
        c1 = c0;
        c0 = idx > 0 ? getChild(parent, idx - 1) : null;
      }

      // A border is drawn only where an "All" node is followed by a non-"All" sibling; a
      // parentless node has c0 null and gets none.
      if (c0 != null && c1 != null && c0.getObject() == "*" && c1.getObject() != "*") {
        SimpleColoredText text = new SimpleColoredText();
        renderText(baseTree, c0, text);
        String t0 = text.toString();
        text.clear();
        renderText(baseTree, c1, text);
        String t1 = text.toString();
        boolean useFirst = t0.length() > t1.length();
        boolean isFirst = node == c0;
        setBorder(useFirst == isFirst ? isFirst ? UNDERLINE : OVERLINE : null);
      }
      else {
        setBorder(null);
      }
    }

    @Nullable
    protected N getChild(@Nullable TreeNode parent, int idx) {
      // Only the upper bound is checked, so callers must pass an index of 0 or more; a
      // non-CheckedTreeNode child yields null.
      if (parent != null && idx < parent.getChildCount()) {
        CheckedTreeNode treeNode = ObjectUtils.tryCast(parent.getChildAt(idx), CheckedTreeNode.class);
        return treeNode == null ? null : (N)treeNode.getUserObject();
      }
      return null;
    }

    protected abstract void customizeCheckboxRenderer(DbCheckBoxTree<N> tree, N node);
    protected abstract void renderText(JTree baseTree, N node, ColoredTextContainer renderer);
  }

  public @NotNull FilteringTree.SearchTreeModel<CheckedTreeNode, N> getSearchModel() {
    // Throws ClassCastException if the installed model is not a SearchTreeModel.
    @SuppressWarnings("unchecked") SearchTreeModel<CheckedTreeNode, N> model = (SearchTreeModel<CheckedTreeNode, N>)DbCheckBoxTree.this.getModel();
    return model;
  }

  @Override
  protected void onNodeStateChanged(CheckedTreeNode node) {
    super.onNodeStateChanged(node);

    SearchTreeModel<CheckedTreeNode, N> model = getSearchModel();

    N dbNode = model.getUserObject(node);
    if (dbNode != null) {
      // Toggling an "All" node changes what its siblings may do, so the recompute starts at its
      // parent; for any other node it starts at the node itself.
      updateEnabled(this, dbNode.getObject() == "*" ? dbNode.getParent() : dbNode);
    }
  }

  /**
   * Restores enabled flags below root. A node stays disabled when an ancestor has a checked "All"
   * node for its kind, and so does its whole subtree.
   */
  private static <N extends DbSchemaNode<N>> void updateEnabled(Tree tree, N root) {
    //noinspection unchecked
    SearchTreeModel<CheckedTreeNode, N> searchModel = (SearchTreeModel<CheckedTreeNode, N>)tree.getModel();

    if (root == null) {
      root = searchModel.getRootObject();
    }

    // All is checked? -> jump up
    root = ObjectUtils.chooseNotNull(
      JBIterable
        .generate(root, DbSchemaNode::getParent)
        .filter(n -> n.getObject() != "*" && isAllChecked(n.getParent(), n.getMeta()))
        .map(DbSchemaNode::getParent)
        .last(), root);

    // The walk skips children whose kind has a checked "All" node, so the subtrees disabled below
    // are not re-enabled later in the same pass.
    for (N n : JBTreeTraverser.<N>from(p -> enabledChildren(p)).withRoot(root)) {
      setEnabled(searchModel, n, true);

      // all can have checked children
      Set<ObjectKind> disabled = new HashSet<ObjectKind>();
      // "All" nodes themselves stay enabled, so a checked one can still be unchecked. For example,
      // a checked "All Tables" puts the tables kind into disabled.
      for (N k : JBIterable.from(n.getAllNodes())) {
        setEnabled(searchModel, k, true);
        if (k.isChecked()) disabled.add(k.getKind());
      }

      for (N a : n.getSimpleChildNodes()) {
        if (!disabled.contains(a.getKind())) continue;
        // The whole subtree of each child of a disabled kind is disabled, not only the child.
        for (N m : JBTreeTraverser.<N>from(p -> p.getChildNodes()).withRoot(a)) {
          setEnabled(searchModel, m, false);
        }
      }
    }

    // Enabled flags change without model events, so the tree is repainted and revalidated
    // directly.
    tree.repaint();
    tree.revalidate();
  }

  private static <N extends DbSchemaNode<N>> Iterable<N> enabledChildren(N n) {
    // Kinds whose "All" node is checked; children of those kinds are left out, but "All" children
    // always pass the filter.
    Set<ObjectKind> disabled = JBIterable.from(n.getAllNodes()).filter(N::isChecked).map(N::getKind).toSet();
    return n.getChildNodes().filter(c -> c.getObject() == "*" || !disabled.contains(c.getKind()));
  }

  private static boolean isAllChecked(@Nullable DbSchemaNode<?> n, @Nullable BasicMetaObject<?> metaObject) {
    DbSchemaNode<?> allNode = n == null ? null : n.getAllNode(metaObject);
    return allNode != null && allNode.isChecked();
  }

  private static <N extends DbSchemaNode<N>> void setEnabled(@NotNull SearchTreeModel<CheckedTreeNode, N> model,
                                                                         @Nullable N n, boolean enabled) {
    // A node with no cached tree node in the model is skipped.
    CheckedTreeNode node = model.getCachedNode(n);
    if (node != null) node.setEnabled(enabled);
  }

  @Nullable
  public static <T extends DbCheckBoxTree<?>> T getTree(@NotNull DataContext dataContext, @NotNull Class<T> clazz) {
    // Returns null when the context component is absent or not of the requested class.
    return ObjectUtils.tryCast(PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext), clazz);
  }
}
