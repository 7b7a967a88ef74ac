/*
 * Tests the schema picker tree, where MyNode objects hold checked states and children and
 * DbSchemasTree shows them as CheckedTreeNode rows, so checks must travel both ways. The tree
 * helper wraps the nodes in a FilteringTree and expands every row. The rows helper renders each
 * row as text, with a checkbox mark, a grey suffix for stale nodes and the tooltip of disabled
 * ones. The cases cover clicks, model-side changes, the space key on a selection, an All node that
 * locks its siblings, nested namespaces with their own All node, and schemas kept grey after a
 * reread.
 */
package com.intellij.database.view.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.meta.BasicMetaModel
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.view.ui.DbSchemasTree.MyNode
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.FilteringTree
import com.intellij.ui.SimpleTextAttributes
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.event.KeyEvent
import java.lang.reflect.Proxy

class DbSchemasTreeTest {
  /**
   * The MySQL model is root over schema, and the Postgres model is root over database over schema;
   * schemaRootMeta gets its own schema meta, separate from schemaMeta.
   */
  private val schemaMeta = BasicMetaObject(ObjectKind.SCHEMA, BasicSchema::class.java)
  private val dbMeta = BasicMetaObject(ObjectKind.DATABASE, BasicDatabase::class.java, schemaMeta)
  private val schemaRootMeta = BasicMetaObject(ObjectKind.ROOT, BasicRoot::class.java, BasicMetaObject(ObjectKind.SCHEMA, BasicSchema::class.java))
  private val dbRootMeta = BasicMetaObject(ObjectKind.ROOT, BasicRoot::class.java, dbMeta)

  init {
    BasicMetaModel(Dbms.MYSQL, schemaRootMeta)
    BasicMetaModel(Dbms.POSTGRES, dbRootMeta)
  }

  /**
   * Fakes a model element: equals and hashCode go by identity, getName, getDisplayName and
   * toString return the name, and any other method returns null.
   */
  private fun <T> element(type: Class<T>, name: String): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
      when (m.name) {
        "equals" -> proxy === a[0]
        "hashCode" -> System.identityHashCode(proxy)
        "getName", "getDisplayName", "toString" -> name
        else -> null
      }
    })

  /**
   * A schema node defaults to unchecked and to the schema meta under schemaRootMeta.
   */
  private fun schema(name: String, checked: Boolean = false, meta: BasicMetaObject<*> = schemaRootMeta.children[0]) =
    MyNode(name, meta, element(BasicSchema::class.java, name)).also { it.isChecked = checked }

  /**
   * The root wraps a new LocalDataSource labelled pg, with the given children in order.
   */
  private fun root(vararg children: MyNode, meta: BasicMetaObject<*> = schemaRootMeta) =
    MyNode("pg", meta, LocalDataSource()).also { it.setChildren(children.toList()) }

  /** What the data source's properties do: the tree over the nodes in a FilteringTree, then the enabled states. */
  private fun tree(root: MyNode): DbSchemasTree {
    // Copies the MyNode's checked state onto the new tree node.
    fun treeNode(n: MyNode) = DbSchemasTree.createNode(n).also { it.isChecked = n.isChecked }
    val rootNode = treeNode(root)
    val tree = DbSchemasTree(rootNode)
    // The FilteringTree object is not kept; it is built over the tree and its root node, and it
    // defines how tree nodes are made and where a MyNode's children come from.
    object : FilteringTree<CheckedTreeNode, MyNode>(tree, rootNode) {
      override fun createNode(obj: MyNode) = treeNode(obj)
      override fun getChildren(obj: MyNode): Iterable<MyNode> = obj.childNodes
    }
    tree.updateFromNodes()
    var row = 0
    // rowCount grows as rows expand, so reading it again on each turn expands every level.
    while (row < tree.rowCount) tree.expandRow(row++)
    return tree
  }

  /**
   * Renders each row as its checkbox mark and the renderer's text, plus " grey" when the text uses
   * grey attributes and " disabled: " with the tooltip when the node is disabled; the root's empty
   * text gives "[ ] ".
   */
  private fun rows(tree: DbSchemasTree) = (0 until tree.rowCount).map { row ->
    val node = tree.getPathForRow(row).lastPathComponent as CheckedTreeNode
    val r = tree.cellRenderer.getTreeCellRendererComponent(tree, node, false, true, node.isLeaf, row, false) as CheckboxTree.CheckboxTreeCellRenderer
    val text = r.textRenderer.coloredText
    (if (node.isChecked) "[x] " else "[ ] ") + text +
    (if (SimpleTextAttributes.GRAY_ATTRIBUTES in text.attributes) " grey" else "") +
    (if (node.isEnabled) "" else " disabled: " + r.toolTipText)
  }

  /**
   * Maps a MyNode to its tree node through the tree's search model.
   */
  private fun DbSchemasTree.node(n: MyNode) = searchModel.getNode(n)

  @Test
  fun checksTravelBetweenRowsAndNodes() {
    val public = schema("public", true)
    val audit = schema("audit")
    val root = root(public, audit)
    val tree = tree(root)
    assertEquals(listOf("[ ] ", "[x] public", "[ ] audit"), rows(tree))

    // Both children are now checked; the asserts below show the root clearing again once one of
    // them is unchecked.
    tree.setNodeState(tree.node(audit), true) // a click on the row
    assertTrue(audit.isChecked)
    assertTrue(root.isChecked, "checking a node checks its parent")

    public.isChecked = false // the model side, through the reporter
    // The rows follow the model-side change with no further refresh call.
    assertEquals(listOf("[ ] ", "[ ] public", "[x] audit"), rows(tree))
    assertFalse(root.isChecked)

    // Space sets every selected row to the inverse of the lead row (public, unchecked)
    tree.selectionPaths = arrayOf(tree.getPathForRow(2), tree.getPathForRow(1))
    // Row 1 is the last path given, which makes it the lead in Swing's selection model, so both
    // rows end up checked.
    tree.processKeyEvent(KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '))
    assertTrue(public.isChecked && audit.isChecked)
    assertEquals(listOf("[x] ", "[x] public", "[x] audit"), rows(tree))
  }

  @Test
  fun checkedAllDisablesItsSiblings() {
    val public = schema("public", true)
    val root = root(public, schema("audit"))
    // setHasAll adds an All node for the root's child kind, shown before the schemas.
    root.setHasAll(true)
    val tree = tree(root)
    // The All node is looked up by the schema meta under the root.
    val all = root.getAllNode(schemaRootMeta.children[0])!!
    assertEquals(listOf("[ ] ", "[ ] All Schemas", "[x] public", "[ ] audit"), rows(tree))

    tree.setNodeState(tree.node(all), true)
    val disabled = " disabled: " + DatabaseBundle.message("not.editable.because.all.check.box.is.selected")
    // Checking All also checks the root and disables each sibling with the bundle message as its
    // tooltip, while the siblings keep their own checks.
    assertEquals(listOf("[x] ", "[x] All Schemas", "[x] public$disabled", "[ ] audit$disabled"), rows(tree))

    public.isChecked = false // a covered node changed in code stays locked
    assertEquals(listOf("[ ] ", "[x] All Schemas", "[ ] public$disabled", "[ ] audit$disabled"), rows(tree))

    // Clearing All enables the siblings again with their own states, both unchecked by now.
    all.isChecked = false
    assertEquals(listOf("[ ] ", "[ ] All Schemas", "[ ] public", "[ ] audit"), rows(tree))
  }

  @Test
  fun checkedAllLocksNestedNamespacesWithTheirOwnAll() {
    val db = MyNode("db1", dbMeta, element(BasicDatabase::class.java, "db1"))
    db.setChildren(listOf(schema("public", meta = schemaMeta)))
    db.setHasAll(true)
    val root = root(db, meta = dbRootMeta)
    root.setHasAll(true)
    val tree = tree(root)
    // Checking All Databases under the root disables everything beneath it, including the nested
    // All Schemas node.
    tree.setNodeState(tree.node(root.getAllNode(dbMeta)!!), true)
    // Each row becomes its name, with the mark and the disabled suffix cut off, paired with
    // whether the row is enabled.
    assertEquals(listOf("All Databases" to true, "db1" to false, "All Schemas" to false, "public" to false),
                 rows(tree).drop(1).map { it.substring(4).substringBefore(" disabled") to !it.contains(" disabled") })
  }

  @Test
  fun staleSchemaShowsGrey() {
    val public = schema("public", true)
    val root = root(public, schema("old_schema"))
    root.makeShadow() // the model is read again: public is still there, audit is new
    root.setChildren(listOf(public, schema("audit")))
    // old_schema is gone from the children yet still shown, last and grey, while public keeps its
    // check.
    assertEquals(listOf("[ ] ", "[x] public", "[ ] audit", "[ ] old_schema grey"), rows(tree(root)))
  }
}
