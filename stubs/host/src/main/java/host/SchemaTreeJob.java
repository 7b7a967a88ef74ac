// Host example job for the schema selection tree of a data source's properties: builds the tree the "Schemas" tab shows,
// prints its rows and, where there is a display, shows it in a window.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.view.ui.DbSchemasTree;
import com.intellij.database.view.ui.DbSchemasTree.MyNode;
import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.FilteringTree;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.*;
import javax.swing.tree.TreePath;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class SchemaTreeJob {
  /** NAME [--all] [SCHEMA...]: the tree of a MySQL data source with those schemas, the first one checked. */
  static void run(String[] args) throws Exception {
    if (args.length == 0) {
      System.out.println("usage: ./run schema-tree NAME [--all] [SCHEMA...]");
      return;
    }
    List<String> schemas = new ArrayList<>(List.of(args).subList(1, args.length));
    boolean all = schemas.remove("--all");
    DbSchemasTree[] tree = new DbSchemasTree[1];
    SwingUtilities.invokeAndWait(() -> {
      tree[0] = createTree(args[0], schemas, all);
      printRows(tree[0]);
    });
    if (GraphicsEnvironment.isHeadless()) return;
    CountDownLatch closed = new CountDownLatch(1);
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Schemas of " + args[0]);
      frame.add(new JScrollPane(tree[0]));
      frame.setSize(360, 300);
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosed(java.awt.event.WindowEvent e) {
          closed.countDown();
        }
      });
      frame.setVisible(true);
    });
    System.out.println("(close the window to see the rows again)");
    closed.await();
    SwingUtilities.invokeAndWait(() -> printRows(tree[0]));
  }

  /** What the data source's properties do: one node per schema of the model, the tree over them, then the states. */
  static DbSchemasTree createTree(String name, List<String> schemas, boolean all) {
    BasicMetaObject<BasicSchema> schemaMeta = new BasicMetaObject<>(ObjectKind.SCHEMA, BasicSchema.class);
    BasicMetaObject<BasicRoot> rootMeta = new BasicMetaObject<>(ObjectKind.ROOT, BasicRoot.class, schemaMeta);
    new BasicMetaModel(Dbms.MYSQL, rootMeta);

    MyNode root = new MyNode(name, rootMeta, new LocalDataSource());
    List<MyNode> children = new ArrayList<>();
    for (String schema : schemas) {
      MyNode node = new MyNode(schema, schemaMeta, schema(schema));
      node.setChecked(children.isEmpty());
      children.add(node);
    }
    root.setChildren(children);
    if (all) {
      root.setHasAll(true);
      root.getAllNode(schemaMeta).setChecked(true);
    }

    CheckedTreeNode rootNode = treeNode(root);
    DbSchemasTree tree = new DbSchemasTree(rootNode);
    new FilteringTree<CheckedTreeNode, MyNode>(tree, rootNode) {
      @Override
      protected CheckedTreeNode createNode(MyNode node) {
        return treeNode(node);
      }

      @Override
      protected Iterable<MyNode> getChildren(MyNode node) {
        return node.getChildNodes();
      }
    };
    tree.updateFromNodes();
    for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
    return tree;
  }

  /** The tree node of a schema node, with the node's check state (the caller's part, as the tree does not copy it). */
  private static CheckedTreeNode treeNode(MyNode node) {
    CheckedTreeNode treeNode = DbSchemasTree.createNode(node);
    treeNode.setChecked(node.isChecked());
    return treeNode;
  }

  /** A schema element of the data source's model, as the introspector would read it. */
  private static BasicSchema schema(String name) {
    return (BasicSchema)Proxy.newProxyInstance(BasicSchema.class.getClassLoader(), new Class<?>[]{BasicSchema.class}, (proxy, method, a) ->
      switch (method.getName()) {
        case "equals" -> proxy == a[0];
        case "hashCode" -> System.identityHashCode(proxy);
        case "getName", "getDisplayName", "toString" -> name;
        default -> null;
      });
  }

  /** Each row as drawn: its check box, text, and whether it is grey or disabled (with the tooltip). */
  static void printRows(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      CheckedTreeNode node = (CheckedTreeNode)path.getLastPathComponent();
      CheckboxTree.CheckboxTreeCellRenderer renderer = (CheckboxTree.CheckboxTreeCellRenderer)tree.getCellRenderer()
        .getTreeCellRendererComponent(tree, node, false, true, node.isLeaf(), row, false);
      String text = renderer.getTextRenderer().toString();
      boolean grey = renderer.getTextRenderer().getColoredText().getAttributes().contains(SimpleTextAttributes.GRAY_ATTRIBUTES);
      System.out.println("  ".repeat(path.getPathCount() - 1) + (node.isChecked() ? "[x] " : "[ ] ") +
                         (text.isEmpty() ? "(data source " + ((MyNode)node.getUserObject()).getName() + ")" : text) +
                         (grey ? "  (grey)" : "") +
                         (node.isEnabled() ? "" : "  (disabled: " + renderer.getToolTipText() + ")"));
    }
  }
}
