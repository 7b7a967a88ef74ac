// `./run modify-object` and `./run create-object`: plays the IDE's Modify and Create actions on a MySQL or MariaDB data
// source. The data source is read, the dialog opens on the object, the edits are typed into its editor, the preview is
// printed; --apply presses OK, which runs the script, and the objects the refresh finds are printed.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.actions.ddl.DbModifyObjectDialog;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.SyncQueue;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.schemaEditor.DbObjectEditorDialogBase2.DialogBootstrapper;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.TreePattern;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.ui.EditorTextField;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

final class ObjectDialogJob {
  private static final Project PROJECT = new ProjectImpl("dialogs", ".");
  private static LocalDataSource ourDataSource;

  /** URL USER PASSWORD SCHEMA OBJECT [EDIT...] [--apply] */
  static void modify(String[] args) throws Exception {
    MysqlBaseSchema schema = dataSource(args, 5, "modify-object URL USER PASSWORD SCHEMA OBJECT [EDIT...] [--apply]");
    BasicElement object = null;
    for (ModFamily<? extends BasicModElement> family : schema.getFamilies()) {
      for (BasicModElement e : family) if (object == null && e.getName().equals(args[4])) object = e;
    }
    if (object == null) throw new IllegalArgumentException("No object " + args[4] + " in " + args[3]);
    run(new DialogBootstrapper(PROJECT, ourDataSource, object), Arrays.copyOfRange(args, 5, args.length));
  }

  /** URL USER PASSWORD SCHEMA KIND NAME [EDIT...] [--apply] */
  static void create(String[] args) throws Exception {
    MysqlBaseSchema schema = dataSource(args, 6, "create-object URL USER PASSWORD SCHEMA table|view NAME [EDIT...] [--apply]");
    ObjectKind kind = ObjectKind.byName(args[4]);
    run(new DialogBootstrapper(PROJECT, ourDataSource, schema, kind, args[5]), Arrays.copyOfRange(args, 6, args.length));
  }

  /** The data source of the server (the password goes in its URL's properties), read into its model; its schema SCHEMA. */
  private static MysqlBaseSchema dataSource(String[] args, int count, String usage) throws Exception {
    if (args.length < count) {
      System.err.println("usage: ./run " + usage + "\n  EDIT: name=NEW_NAME  comment=TEXT  column=NAME:TYPE[:DEFAULT]  source=SQL");
      System.exit(2);
    }
    LocalDataSource ds = new LocalDataSource();
    ds.setUniqueId(UUID.randomUUID().toString());
    ds.setUrl(args[0] + (args[0].contains("?") ? "&" : "?") + "password=" + args[2]);
    ds.setUsername(args[1]);
    ds.setIntrospectionScope(new TreePattern(List.of(args[3])));
    try (Connection c = SyncQueue.connect(ds)) {
      ds.getInfo().setDbms(c.getMetaData().getDatabaseProductName().contains("MariaDB") ? Dbms.MARIADB : Dbms.MYSQL);
    }
    ds.setName(args[1] + "@" + ds.getDbms().getDisplayName() + "/" + args[3]);
    DbPsiFacade.getInstance(PROJECT).addDataSource(ds);
    SyncQueue.synchronize(PROJECT, ds).get();
    ourDataSource = ds;
    MysqlBaseSchema schema = ((MysqlBaseRoot)ds.getModel().getRoot()).getSchemas().get(args[3]);
    if (schema == null) throw new IllegalArgumentException("No schema " + args[3]);
    return schema;
  }

  private static void run(DialogBootstrapper bootstrapper, String[] edits) throws Exception {
    boolean apply = edits.length > 0 && edits[edits.length - 1].equals("--apply");
    if (apply) edits = Arrays.copyOf(edits, edits.length - 1);
    CompletableFuture<List<ObjectPath>> created = new CompletableFuture<>();
    bootstrapper.myPostIntrospectionCallback = created::complete;
    DbModifyObjectDialog[] dialog = new DbModifyObjectDialog[1];
    SwingUtilities.invokeAndWait(() -> {
      dialog[0] = new DbModifyObjectDialog(bootstrapper, null);
      dialog[0].show();
    });
    for (String edit : edits) SwingUtilities.invokeAndWait(() -> type(dialog[0], edit));
    SwingUtilities.invokeAndWait(() -> System.out.println(dialog[0].getTitle() + ":\n" + ((EditorTextField)find(dialog[0].getContentPanel(), "preview")).getText()));
    if (apply) {
      SwingUtilities.invokeAndWait(() -> ((AbstractButton)find(dialog[0].getContentPanel(), "OK")).doClick());
    }
    else if (!GraphicsEnvironment.isHeadless()) {
      CountDownLatch closed = new CountDownLatch(1);
      SwingUtilities.invokeAndWait(() -> dialog[0].getWindow().addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          closed.countDown();
        }
      }));
      closed.await();
    }
    else return;
    if (!dialog[0].isOK()) {
      System.out.println("error: " + dialog[0].getErrorText());
      System.exit(1);
    }
    System.out.println("created: " + created.get());
    BasicElement refreshed = QNameUtil.findByPath(ourDataSource.getModel(), ObjectPaths.of(dialog[0].getTargetElement())).first();
    System.out.println("refreshed:");
    if (refreshed != null) IntrospectJob.print((BasicModElement)refreshed, "  ");
    else System.out.println("  (no " + ObjectPaths.of(dialog[0].getTargetElement()) + ")");
  }

  /** Types the edit into the editor's fields, as a user would: a new column through the "Add column" button. */
  private static void type(DbModifyObjectDialog dialog, String edit) {
    String[] kv = edit.split("=", 2);
    if (kv.length < 2) throw new IllegalArgumentException("Not an edit: " + edit);
    Container panel = dialog.getContentPanel();
    switch (kv[0]) {
      case "name", "rename", "comment", "source" -> type(find(panel, kv[0].equals("rename") ? "name" : kv[0]), kv[1]);
      case "column" -> {
        String[] parts = kv[1].split(":", 3);
        int row = 0;
        while (find(panel, "column." + row + ".name") instanceof JTextComponent name && !name.getText().equals(parts[0])) row++;
        if (find(panel, "column." + row + ".name") == null) {
          ((AbstractButton)find(panel, "add-column")).doClick();
          type(find(panel, "column." + row + ".name"), parts[0]);
        }
        if (parts.length > 1) type(find(panel, "column." + row + ".type"), parts[1]);
        if (parts.length > 2) type(find(panel, "column." + row + ".default"), parts[2]);
      }
      default -> throw new IllegalArgumentException("Unknown edit " + kv[0] + " (name, comment, column, source)");
    }
  }

  private static void type(Component field, String text) {
    if (field == null) throw new IllegalArgumentException("The editor has no such field");
    (field instanceof EditorTextField editor ? editor.getEditor().getContentComponent() : (JTextComponent)field).setText(text);
  }

  /** The component of that name (a button: of that text) in the container. */
  static Component find(Component c, String name) {
    if (name.equals(c.getName()) || c instanceof AbstractButton b && name.equals(b.getText())) return c;
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) {
        Component found = find(child, name);
        if (found != null) return found;
      }
    }
    return null;
  }
}
