// The IDE customization (003_ide): creates each extension from its class name as the IDE does, hands it the user's
// input and prints what the user would see.
package host;

import com.intellij.ide.actions.AttachDirectoryUtils;
import com.intellij.ide.impl.ProjectViewSelectInTarget;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer;
import com.intellij.openapi.editor.CustomFileDropHandler;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileEditor.impl.EditorEmptyTextPainter;
import com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessExtension;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.ex.KeymapManagerEx;
import com.intellij.openapi.keymap.impl.KeymapImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.projectImport.ProjectAttachProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;
import com.intellij.ui.IdeUICustomization;
import com.intellij.util.ui.UIUtil;

import javax.swing.JPanel;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class IdeJob {
  private static final String USAGE = """
    ./run ide TASK ARGS...
      configurator                  start the customization, as at IDE start: the licence check refuses
      keymap [ACTION=KEYS;KEYS...]  the keymaps before and after the keymap patch (KEYS as in "ctrl alt B")
      new-project [NAME|PATH]       New Project, its dialog answered with NAME (none: cancelled)
      new-sql-file NAME [attached=DIR] [chosen=DIR]
                                    New > SQL File from the main menu; chosen= answers the folder chooser
      drop PATH...                  drop files and folders on the editor
      attach DIR                    open a folder while a project is open
      empty-editor [HEIGHT]         the hints of the empty editor area, 1000 px wide
      title | writable FILE         the project view's title | whether a file outside the project may be edited
      scope [PROJECT...]            the extra search scope of each project, asked twice""";

  private IdeJob() {
  }

  static void run(String[] args) throws Exception {
    String task = args.length == 0 ? "" : args[0];
    List<String> rest = List.of(args).subList(Math.min(1, args.length), args.length);
    Project project = new ProjectImpl("demo", Path.of("").toAbsolutePath().toString());
    switch (task) {
      case "configurator" -> {
        try {
          create("DataGripPluginConfigurator");
        }
        catch (InvocationTargetException e) {
          System.out.println("the IDE could not start the customization: " + e.getCause());
        }
      }
      case "keymap" -> {
        setUpKeymaps(rest);
        printKeymaps("before");
        patchKeymaps();
        printKeymaps("after");
      }
      case "new-project" -> {
        if (!rest.isEmpty()) System.setProperty(Messages.InputDialog.ANSWER_PROPERTY, rest.get(0));
        perform(create("actions.NewProjectAction"), null, ActionPlaces.WELCOME_SCREEN);
        Project[] open = ProjectManager.getInstance().getOpenProjects();
        System.out.println(open.length == 0 ? "no project opened" : "opened project: " + open[0]);
      }
      case "new-sql-file" -> newSqlFile(project, rest);
      case "drop" -> {
        CustomFileDropHandler handler = create("DataGripDropHandler");
        Transferable files = files(rest.stream().map(File::new).toList());
        boolean canHandle = handler.canHandle(files, null);
        System.out.println("canHandle: " + canHandle);
        if (canHandle) System.out.println("handleDrop: " + handler.handleDrop(files, null, project) + " (false: the IDE opens the files)");
        System.out.println("attached folders: " + AttachDirectoryUtils.getAttachedDirectories(project));
      }
      case "attach" -> {
        ProjectAttachProcessor processor = create("DataGripProjectAttachProcessor");
        System.out.println("attached: " + processor.attachToProject(project, Path.of(rest.get(0)), null));
        System.out.println("attached folders: " + AttachDirectoryUtils.getAttachedDirectories(project));
      }
      case "empty-editor" -> {
        setUpKeymaps(List.of());
        patchKeymaps();
        int height = rest.isEmpty() ? 800 : Integer.parseInt(rest.get(0));
        JPanel editorArea = new JPanel();
        editorArea.setSize(1000, height);
        EditorEmptyTextPainter painter = create("DataGripEditorEmptyTextPainter");
        UIUtil.TextPainter text = painter.paintEmptyText(editorArea, new BufferedImage(1000, height, BufferedImage.TYPE_INT_RGB).getGraphics());
        System.out.println("hints from y = " + text.getTop() + " of " + height + ":");
        text.getLines().forEach(line -> System.out.println("  " + line));
      }
      case "title" -> System.out.println(((IdeUICustomization)create("DataGripIdeUICustomization")).getProjectViewTitle(project));
      case "writable" -> {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(Path.of(rest.get(0)).toAbsolutePath().toString());
        NonProjectFileWritingAccessExtension extension = create("DataGripNonProjectFileWritingAccessExtension");
        System.out.println(file == null ? "no such file: " + rest.get(0) : file + " writable: " + extension.isWritable(file));
      }
      case "scope" -> {
        SearchScopeProvider provider = create("DataGripCustomScopeProvider");
        for (String name : rest.isEmpty() ? List.of("demo") : rest) {
          Project named = new ProjectImpl(name, "");
          SearchScope first = provider.getGeneralSearchScopes(named, id -> null).get(0);
          System.out.println(name + ": " + first.getDisplayName() + ", scope #" + Integer.toHexString(System.identityHashCode(first)) +
                             ", the same when asked again: " + (first == provider.getGeneralSearchScopes(named, id -> null).get(0)));
        }
      }
      default -> {
        System.out.println(USAGE);
        if (!task.isEmpty()) System.exit(2);
      }
    }
  }

  /** Creates an extension from its class name, as the IDE does from the plugin's registrations. */
  @SuppressWarnings("unchecked")
  private static <T> T create(String name) throws ReflectiveOperationException {
    var constructor = Class.forName("com.intellij.database.ide." + name).getDeclaredConstructor();
    constructor.setAccessible(true);
    return (T)constructor.newInstance();
  }

  /** The IDE's keymaps: one that cannot be modified, with the bindings given, and a modifiable copy. */
  private static void setUpKeymaps(List<String> bindings) {
    List<String> all = new ArrayList<>(List.of(
      "ActivateProjectToolWindow=alt 1", "ActivateDatabaseToolWindow=alt 9", "ActivateBookmarksToolWindow=alt 2",
      "GotoImplementation=ctrl alt B", "ShowProjectStructureSettings=ctrl alt shift S", "DatabaseView.PropertiesAction=shift ENTER",
      "Compile=ctrl F9", "GotoClass=ctrl N", "GotoFile=ctrl shift N", "RecentFiles=ctrl E", "ShowNavBar=alt HOME"));
    all.addAll(bindings);
    KeymapManagerEx manager = KeymapManagerEx.getInstanceEx();
    manager.removeAllKeymaps();
    for (KeymapImpl keymap : List.of(new KeymapImpl("Default", null, false), new KeymapImpl("Default copy", null, true))) {
      for (String binding : all) {
        String[] parts = binding.split("=", 2);
        keymap.clearOwnActionsId(parts[0]);
        for (String keys : parts[1].split(";")) {
          if (keys.isBlank()) continue;
          KeyboardShortcut shortcut = KeyboardShortcut.fromString(keys);
          if (shortcut == null) throw new IllegalArgumentException("not a keystroke: " + keys);
          keymap.addShortcut(parts[0], shortcut);
        }
      }
      manager.addKeymap(keymap);
    }
  }

  private static void patchKeymaps() throws ReflectiveOperationException {
    ((ActionConfigurationCustomizer)create("DataGripPluginConfigurator$PatchKeymap")).customize(ActionManager.getInstance());
  }

  private static void printKeymaps(String when) {
    for (Keymap keymap : KeymapManagerEx.getInstanceEx().getAllKeymaps()) {
      System.out.println(when + ", " + keymap.getName() + (keymap.canModify() ? " (can be modified):" : " (cannot be modified):"));
      for (String id : ((KeymapImpl)keymap).getOwnActionIds()) System.out.println("  " + id + ": " + List.of(keymap.getShortcuts(id)));
    }
  }

  private static void perform(AnAction action, Project project, String place) {
    AnActionEvent e = new AnActionEvent(id -> DataContext.PROJECT.equals(id) ? project : null, place, new Presentation());
    action.update(e);
    if (e.getPresentation().isVisible()) action.actionPerformed(e);
    else System.out.println("the action is hidden here");
  }

  private static void newSqlFile(Project project, List<String> args) throws ReflectiveOperationException {
    System.setProperty(Messages.InputDialog.ANSWER_PROPERTY, args.get(0));
    for (String arg : args.subList(1, args.size())) {
      String[] parts = arg.split("=", 2);
      if (parts[0].equals("chosen")) System.setProperty(FileChooser.ANSWER_PROPERTY, parts[1]);
      VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(Path.of(parts[1]).toAbsolutePath().toString());
      if (parts[0].equals("attached") && dir != null) AttachDirectoryUtils.addDirectoriesWithUndo(project, List.of(dir));
    }
    perform(create("actions.NewSqlFileAction"), project, ActionPlaces.MAIN_MENU);
    System.out.println("attached folders: " + AttachDirectoryUtils.getAttachedDirectories(project));
    String selected = ProjectViewSelectInTarget.getSelection(project);
    System.out.println(selected == null ? "nothing created" : "created and selected: " + selected);
  }

  /** What a drag of files from the desktop carries. */
  private static Transferable files(List<File> files) {
    return new Transferable() {
      @Override
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DataFlavor.javaFileListFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.javaFileListFlavor.equals(flavor);
      }

      @Override
      public Object getTransferData(DataFlavor flavor) {
        return files;
      }
    };
  }
}
