/*
 * Specializes the checkbox tree for choosing data sources and their database objects, using MyNode
 * as the schema node type. The renderer gives data sources an icon. It draws named objects
 * normally, or grayed when unnamed or shadow, and turns each "All" node into a pluralized label.
 * createNode builds tree nodes whose checkbox state is copied into the wrapped MyNode.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.view.DbSchemaNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import icons.DatabaseIcons;

import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;

public class DbSchemasTree extends DbCheckBoxTree<DbSchemasTree.MyNode> {
  private static class MyTreeCellRenderer extends CellWithUnderlinedAllRenderer<DbSchemasTree.MyNode> {
    @Override
    protected void customizeCheckboxRenderer(DbCheckBoxTree<MyNode> tree, DbSchemasTree.MyNode node) {
      // The parentless root gets neither icon nor text from this method.
      if (node.getParent() == null) return;
      ColoredTreeCellRenderer renderer = getTextRenderer();
      if (node.getObject() instanceof LocalDataSource) {
        renderer.setIcon(((LocalDataSource)node.getObject()).getBaseIcon());
      } else if (node.getObject() instanceof SqlDataSource) {
        renderer.setIcon(DatabaseIcons.DdlDbms);
      }
      renderText(tree, node, renderer);
    }

    @Override
    protected void renderText(JTree baseTree, DbSchemasTree.MyNode node, ColoredTextContainer renderer) {
      String name = node.getName();
      // Database objects and data sources show their name, or a gray placeholder when the name is
      // empty, and shadow nodes are grayed.
      if (node.getObject() instanceof DasObject || node.getObject() instanceof DasDataSource) {
        if (StringUtil.isEmpty(name)) {
          renderer.append(DatabaseBundle.message("data.source.scope.editor.tree.unnamed.node.name"), SimpleTextAttributes.GRAY_ATTRIBUTES);
        }
        else {
          renderer.append(name,
                          node.isShadow() ? SimpleTextAttributes.GRAY_ATTRIBUTES : SimpleTextAttributes.REGULAR_ATTRIBUTES);
        }
      }
      else if (node.getObject() == "*") {
        // The kind name is pluralized and capitalized into the label, so a "schema" kind reads as
        // "Schemas".
        String pluralized = StringUtil.pluralize(node.getKindName());
        renderer.append(DatabaseBundle.message("label.all.node", StringUtil.capitalizeWords(pluralized, true)), SimpleTextAttributes.REGULAR_ATTRIBUTES);
      }
      else {
        // Objects of any other type are drawn with excluded attributes, with the same placeholder
        // for an empty name.
        renderer.append(StringUtil.isEmpty(name) ? DatabaseBundle.message("data.source.scope.editor.tree.unnamed.node.name") : name, SimpleTextAttributes.EXCLUDED_ATTRIBUTES);
      }
    }
  }

  public static class MyNode extends DbSchemaNode<MyNode> {
    public MyNode(String name, BasicMetaObject<?> meta, Object object) {
      super(name, meta, object);
    }

    @NotNull
    @Override
    protected MyNode createAll(@NotNull BasicMetaObject<?> meta) {
      // The "*" object is the marker that the identity checks on getObject() look for to spot "All"
      // nodes.
      return new MyNode("All", meta, "*");
    }
  }

  public DbSchemasTree(@NotNull CheckedTreeNode root) {
    super(root, new MyTreeCellRenderer());
  }

  public static CheckedTreeNode createNode(final MyNode myNode) {
    return new CheckedTreeNode(myNode) {
      // Each check change on the tree node is also written to the wrapped MyNode, so the schema
      // model and the checkbox show the same state.
      @Override
      public void setChecked(boolean checked) {
        super.setChecked(checked);
        ((MyNode)getUserObject()).setChecked(checked);
      }
    };
  }
}
