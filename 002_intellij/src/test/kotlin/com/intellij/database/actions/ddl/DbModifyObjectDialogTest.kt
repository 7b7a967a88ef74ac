/*
 * Drives the modify-object dialog end to end against a live database server named by environment
 * variables. Before all tests, the companion creates schema dlgtest with table t1, registers a
 * data source scoped to it and synchronizes, so the model holds t1; afterwards it drops the
 * schema. Each test opens a dialog on the event dispatch thread and fills fields it finds by
 * component name or button text. It then reads the generated script from the preview field. All
 * tests share the server schema, so a view one test creates remains for the others.
 */
package com.intellij.database.actions.ddl

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.SyncQueue
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.schemaEditor.DbObjectEditorDialogBase2.DialogBootstrapper
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.TreePattern
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.ui.EditorTextField
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.sql.DriverManager
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import javax.swing.AbstractButton
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent

/** Against the MariaDB server of DBIDE_MARIADB_URL (user and password intro, unless DBIDE_MARIADB_USER / _PASSWORD say); schema dlgtest. */
class DbModifyObjectDialogTest {
  companion object {
    /**
     * Without the URL, class initialization fails with this message, so no test runs against an
     * unset server.
     */
    private val url = System.getenv("DBIDE_MARIADB_URL") ?: error("Set DBIDE_MARIADB_URL to the server scripts/mariadb-start starts")
    private val user = System.getenv("DBIDE_MARIADB_USER") ?: "intro"
    private val password = System.getenv("DBIDE_MARIADB_PASSWORD") ?: "intro"
    private val project = ProjectImpl("dialogs", ".")
    private val dataSource = LocalDataSource()

    /**
     * Opens a fresh connection per call and runs the statements in order on a single statement
     * object, closing both afterwards.
     */
    private fun sql(vararg statements: String) = DriverManager.getConnection(url, user, password).use { c ->
      c.createStatement().use { st -> statements.forEach { st.execute(it) } }
    }

    @JvmStatic
    @BeforeAll
    fun createSchema() {
      sql("DROP DATABASE IF EXISTS dlgtest", "CREATE DATABASE dlgtest", "CREATE TABLE dlgtest.t1 (id INT PRIMARY KEY, name VARCHAR(20))")
      dataSource.uniqueId = UUID.randomUUID().toString()
      // The password travels as a URL query parameter, joined with & when the URL already has a
      // query and with ? otherwise.
      dataSource.url = url + (if ("?" in url) "&" else "?") + "password=" + password
      dataSource.username = user
      dataSource.info.dbms = com.intellij.database.Dbms.MARIADB
      // Introspection is limited to dlgtest, so synchronization reads only the test schema.
      dataSource.introspectionScope = TreePattern(listOf("dlgtest"))
      DbPsiFacade.getInstance(project).addDataSource(dataSource)
      // get blocks until synchronization finishes, so the model holds t1 before the first test
      // opens a dialog.
      SyncQueue.synchronize(project, dataSource).get()
    }

    @JvmStatic
    @AfterAll
    fun dropSchema() = sql("DROP DATABASE IF EXISTS dlgtest")
  }

  /**
   * Resolved again on every access, so after a run refreshes the model a test sees the new
   * objects, such as the created view.
   */
  private val schema: MysqlBaseSchema
    get() = (dataSource.model!!.root as MysqlBaseRoot).schemas["dlgtest"]!!

  /**
   * invokeAndWait runs the action on the event dispatch thread and waits for it; the unchecked
   * cast hands back whatever the action produced, Unit included.
   */
  private fun <T> onEdt(action: () -> T): T {
    var result: T? = null
    SwingUtilities.invokeAndWait { result = action() }
    return result as T
  }

  private fun open(bootstrapper: DialogBootstrapper) = onEdt { DbModifyObjectDialog(bootstrapper, null).also { it.show() } }

  /**
   * Depth-first search returning the first component whose name matches, or a button whose text
   * matches, e.g. "OK".
   */
  private fun find(c: Component, name: String): Component? =
    if (c.name == name || c is AbstractButton && c.text == name) c else (c as? Container)?.components?.firstNotNullOfOrNull { find(it, name) }

  /** Types into the field as a user does: into its text component. */
  private fun DbModifyObjectDialog.type(name: String, text: String) = onEdt {
    // A plain text component is set directly, but an EditorTextField's text goes into its editor's
    // content component, the component a user types into.
    val field = find(contentPanel, name)
    (if (field is EditorTextField) field.editor!!.contentComponent else field as JTextComponent).text = text
  }

  private fun DbModifyObjectDialog.press(name: String) = onEdt { (find(contentPanel, name) as AbstractButton).doClick() }

  private fun DbModifyObjectDialog.preview() = onEdt { (find(contentPanel, "preview") as EditorTextField).text }

  @Test
  fun aCommentAndANewColumnPreviewAnAlterOfTheTableAlone() {
    // Column fields are named column.<index>.<part>, counting from 0; t1 already has id and name,
    // so add-column creates index 2.
    val dialog = open(DialogBootstrapper(project, dataSource, schema.tables["t1"]!!))
    dialog.type("comment", "people")
    dialog.press("add-column")
    dialog.type("column.2.name", "age")
    dialog.type("column.2.type", "int")
    dialog.type("column.1.type", "varchar(40)")
    assertEquals("Modify Object", dialog.title)
    // The script has one alter per change in this order: the table comment, name's new type, then
    // the added column.
    assertEquals("alter table t1 comment 'people';\nalter table t1 modify column name varchar(40);\nalter table t1 add column age int;\n", dialog.preview())
    // Renaming the column turns its statement from modify into change, which names both the old
    // and the new column.
    dialog.type("column.1.name", "label")
    assertTrue(dialog.preview().contains("alter table t1 change column name label varchar(40);\n"), dialog.preview())
    onEdt { dialog.doCancelAction() }
  }

  @Test
  fun aNewTablePreviewsItsCompleteCreate() {
    val dialog = open(DialogBootstrapper(project, dataSource, schema, ObjectKind.TABLE, "t2"))
    dialog.press("add-column")
    dialog.type("column.0.name", "id")
    dialog.type("column.0.type", "int")
    dialog.type("column.0.default", "7")
    dialog.type("comment", "new")
    assertEquals("Create Object", dialog.title)
    assertEquals("create table t2 (id int default 7) comment 'new';\n", dialog.preview())
    onEdt { dialog.doCancelAction() }
  }

  @Test
  fun aViewsSourceIsAppliedFromThePreviewAndRunOnOk() {
    val created = CompletableFuture<List<ObjectPath>>()
    // The callback gets the object paths introspected after the script runs, so completing the
    // future signals that OK has finished.
    val dialog = open(DialogBootstrapper(project, dataSource, schema, ObjectKind.VIEW, "v1").apply { myPostIntrospectionCallback = Consumer { created.complete(it) } })
    dialog.type("source", "select 1 as one")
    assertEquals("create view v1 as\nselect 1 as one;\n", dialog.preview())
    // Editing the preview replaces the generated script; the server runs the edited text, which is
    // why the stored source selects name from t1 rather than 1.
    dialog.type("preview", "create view v1 as select name from t1")
    dialog.press("OK")
    // Waits at most 30 seconds; if nothing arrives, the dialog's error text becomes the failure
    // message.
    assertEquals(listOf("dlgtest.v1"), created.get(30, TimeUnit.SECONDS).map { it.displayName }, dialog.errorText)
    val view = schema.views["v1"] as BasicElement as MysqlBaseView
    assertTrue(view.sourceText!!.text.contains("`name` from `dlgtest`.`t1`"), view.sourceText!!.text.toString())
  }

  @Test
  fun aStatementTheServerRefusesKeepsTheDialogOpenWithItsError() {
    val dialog = open(DialogBootstrapper(project, dataSource, schema.tables["t1"]!!))
    // The server rejects the unknown type, so the dialog stays open with isOK false and shows the
    // server's error, which names the type.
    dialog.type("column.0.type", "no_such_type")
    dialog.press("OK")
    assertFalse(dialog.isOK)
    assertTrue(dialog.errorText!!.contains("no_such_type"), dialog.errorText)
    onEdt { dialog.doCancelAction() }
  }
}
