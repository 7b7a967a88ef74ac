// The IDE customization (003_ide): creates each extension as the IDE would from its class name, hands it the user's
// input and prints what the user would see.
package host;

import com.intellij.ide.IdeView;
import com.intellij.ide.actions.AttachDirectoryUtils;
import com.intellij.ide.impl.ProjectViewSelectInTarget;
import com.intellij.ide.util.DirectoryChooserUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Presentation;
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
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.IdeUICustomization;
import com.intellij.util.ui.UIUtil;

import javax.swing.JPanel;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IdeJob {
  private static final String PACKAGE = "com.intellij.database.ide.";
  private static final String USAGE = """
    ./run ide TASK ARGS...
      configurator                  start the customization at IDE start: the licence check refuses
      keymap [ACTION=KEYS;KEYS...]  the keymaps before and after the keymap patch (KEYS as in "ctrl alt B")
      new-project [NAME|PATH]       New Project, answering its dialog with NAME (none: cancel)
      new-sql-file NAME [selected=DIR] [attached=DIR] [chosen=DIR]
                                    New > SQL File from the main menu; chosen= answers the folder chooser
      drop PATH...                  drop files and folders on the editor
      attach DIR                    open a folder while a project is open
      empty-editor [HEIGHT]         the hints of the empty editor area (1000 px wide)
      title [PROJECT]               the title of the project view
      writable FILE                 whether a file outside the project may be edited
      scope [PROJECT...]            the extra search scope of each project, asked twice""";

  private IdeJob() {
  }

  static void run(String[] args) throws Exception {
    String task = args.length == 0 ? "" : args[0];
    List<String> rest = args.length == 0 ? List.of() : List.of(args).subList(1, args.length);
    Project project = new ProjectImpl("demo", Path.of("").toAbsolutePath().toString());
    switch (task) {
      case "configurator" -> configurator();
      case "keymap" -> keymap(rest);
      case "new-project" -> newProject(rest);
      case "new-sql-file" -> newSqlFile(project, rest);
      case "drop" -> drop(project, rest);
      case "attach" -> {
        ProjectAttachProcessor processor = create("DataGripProjectAttachProcessor");
        System.out.println("attached: " + processor.attachToProject(project, Path.of(rest.get(0)), null));
        System.out.println("attached folders: " + AttachDirectoryUtils.getAttachedDirectories(project));
      }
      case "empty-editor" -> emptyEditor(rest.isEmpty() ? 800 : Integer.parseInt(rest.get(0)));
      case "title" -> {
        IdeUICustomization customization = create("DataGripIdeUICustomization");
        System.out.println(customization.getProjectViewTitle(rest.isEmpty() ? project : new ProjectImpl(rest.get(0), "")));
      }
      case "writable" -> {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(Path.of(rest.get(0)).toAbsolutePath().toString());
        NonProjectFileWritingAccessExtension extension = create("DataGripNonProjectFileWritingAccessExtension");
        System.out.println(file == null ? "no such file: " + rest.get(0) : file + " writable: " + extension.isWritable(file));
      }
      case "scope" -> scope(rest.isEmpty() ? List.of("demo") : rest);
      default -> {
        System.out.println(USAGE);
        if (!task.isEmpty()) System.exit(2);
      }
    }
  }

  /** Creates an extension from its class name, as the IDE does from the plugin's registrations. */
  @SuppressWarnings("unchecked")
  static <T> T create(String simpleName) throws ReflectiveOperationException {
    var constructor = Class.forName(PACKAGE + simpleName).getDeclaredConstructor();
    constructor.setAccessible(true);
    return (T)constructor.newInstance();
  }

  private static void configurator() throws ReflectiveOperationException {
    try {
      create("DataGripPluginConfigurator");
      System.out.println("the customization started");
    }
    catch (InvocationTargetException e) {
      System.out.println("the IDE could not start the customization: " + e.getCause());
    }
  }

  /** The keymaps of the IDE: one that cannot be modified, with the bindings given, and a modifiable copy. */
  static KeymapImpl setUpKeymaps(List<String> bindings) {
    List<String> all = new ArrayList<>(List.of(
      "ActivateProjectToolWindow=alt 1", "ActivateDatabaseToolWindow=alt 9", "ActivateBookmarksToolWindow=alt 2",
      "GotoImplementation=ctrl alt B", "ShowProjectStructureSettings=ctrl alt shift S", "DatabaseView.PropertiesAction=shift ENTER",
      "Compile=ctrl F9", "GotoClass=ctrl N", "GotoFile=ctrl shift N", "RecentFiles=ctrl E", "ShowNavBar=alt HOME"));
    all.addAll(bindings);
    KeymapImpl fixed = new KeymapImpl("Default", null, false);
    KeymapImpl own = new KeymapImpl("Default copy", null, true);
    for (String binding : all) {
      String[] parts = binding.split("=", 2);
      for (KeymapImpl keymap : List.of(fixed, own)) {
        keymap.clearOwnActionsId(parts[0]);
        for (String keys : parts[1].split(";")) {
          KeyboardShortcut shortcut = KeyboardShortcut.fromString(keys);
          if (shortcut == null && !keys.isBlank()) throw new IllegalArgumentException("not a keystroke: " + keys);
          if (shortcut != null) keymap.addShortcut(parts[0], shortcut);
        }
      }
    }
    KeymapManagerEx manager = KeymapManagerEx.getInstanceEx();
    manager.removeAllKeymaps();
    manager.addKeymap(fixed);
    manager.addKeymap(own);
    return fixed;
  }

  static void patchKeymaps() throws ReflectiveOperationException {
    ActionConfigurationCustomizer customizer = create("DataGripPluginConfigurator$PatchKeymap");
    customizer.customize(ActionManager.getInstance());
  }

  private static void keymap(List<String> bindings) throws ReflectiveOperationException {
    setUpKeymaps(bindings);
    printKeymaps("before");
    patchKeymaps();
    printKeymaps("after");
  }

  private static void printKeymaps(String when) {
    for (Keymap keymap : KeymapManagerEx.getInstanceEx().getAllKeymaps()) {
      System.out.println(when + ", " + keymap.getName() + (keymap.canModify() ? " (can be modified):" : " (cannot be modified):"));
      for (String id : ((KeymapImpl)keymap).getOwnActionIds()) {
        System.out.println("  " + id + ": " + List.of(keymap.getShortcuts(id)));
      }
    }
  }

  private static AnActionEvent event(Project project, String place, IdeView view) {
    Map<String, Object> data = new HashMap<>();
    data.put(DataContext.PROJECT, project);
    data.put(IdeView.DATA_KEY, view);
    return new AnActionEvent(data::get, place, new Presentation());
  }

  private static void perform(AnAction action, AnActionEvent e) {
    action.update(e);
    if (!e.getPresentation().isVisible()) {
      System.out.println("the action is hidden here");
      return;
    }
    action.actionPerformed(e);
  }

  private static void newProject(List<String> answer) throws ReflectiveOperationException {
    if (!answer.isEmpty()) System.setProperty(Messages.InputDialog.ANSWER_PROPERTY, answer.get(0));
    perform(Class.forName(PACKAGE + "actions.NewProjectAction").asSubclass(AnAction.class).getConstructor().newInstance(),
            event(null, ActionPlaces.WELCOME_SCREEN, null));
    Project[] open = ProjectManager.getInstance().getOpenProjects();
    System.out.println(open.length == 0 ? "no project opened" : "opened project: " + open[0]);
  }

  private static void newSqlFile(Project project, List<String> args) throws ReflectiveOperationException {
    System.setProperty(Messages.InputDialog.ANSWER_PROPERTY, args.get(0));
    IdeView view = null;
    for (String arg : args.subList(1, args.size())) {
      String[] parts = arg.split("=", 2);
      VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(Path.of(parts[1]).toAbsolutePath().toString());
      switch (parts[0]) {
        case "chosen" -> System.setProperty(FileChooser.ANSWER_PROPERTY, parts[1]);
        case "attached" -> AttachDirectoryUtils.addDirectoriesWithUndo(project, dir == null ? List.of() : List.of(dir));
        case "selected" -> view = projectView(project, dir == null ? null : PsiManager.getInstance(project).findDirectory(dir));
        default -> throw new IllegalArgumentException(arg);
      }
    }
    perform(Class.forName(PACKAGE + "actions.NewSqlFileAction").asSubclass(AnAction.class).getConstructor().newInstance(),
            event(project, ActionPlaces.MAIN_MENU, view));
    System.out.println("attached folders: " + AttachDirectoryUtils.getAttachedDirectories(project));
    String selected = ProjectViewSelectInTarget.getSelection(project);
    System.out.println(selected == null ? "nothing created" : "created and selected: " + selected);
  }

  /** The Project view with a folder selected in it. */
  private static IdeView projectView(Project project, PsiDirectory selected) {
    return new IdeView() {
      @Override
      public PsiDirectory[] getDirectories() {
        return selected == null ? PsiDirectory.EMPTY_ARRAY : new PsiDirectory[]{selected};
      }

      @Override
      public PsiDirectory getOrChooseDirectory() {
        return DirectoryChooserUtil.getOrChooseDirectory(this);
      }

      @Override
      public void selectElement(PsiElement element) {
        VirtualFile file = PsiUtilCore.getVirtualFile(element);
        ProjectViewSelectInTarget.select(project, file, "ProjectPane", null, file, true);
      }
    };
  }

  /** What a drag of files from the desktop carries. */
  static Transferable files(List<File> files) {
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

  private static void drop(Project project, List<String> paths) throws ReflectiveOperationException {
    CustomFileDropHandler handler = create("DataGripDropHandler");
    Transferable transferable = files(paths.stream().map(File::new).toList());
    boolean canHandle = handler.canHandle(transferable, null);
    System.out.println("canHandle: " + canHandle);
    if (canHandle) {
      boolean handled = handler.handleDrop(transferable, null, project);
      System.out.println("handleDrop: " + handled + (handled ? "" : " (the IDE opens the files itself)"));
    }
    System.out.println("attached folders: " + AttachDirectoryUtils.getAttachedDirectories(project));
  }

  private static void emptyEditor(int height) throws ReflectiveOperationException {
    setUpKeymaps(List.of());
    patchKeymaps();
    JPanel editorArea = new JPanel();
    editorArea.setSize(1000, height);
    EditorEmptyTextPainter painter = create("DataGripEditorEmptyTextPainter");
    BufferedImage image = new BufferedImage(1000, height, BufferedImage.TYPE_INT_RGB);
    UIUtil.TextPainter text = painter.paintEmptyText(editorArea, image.getGraphics());
    System.out.println("hints from y = " + text.getTop() + " of " + height + ":");
    text.getLines().forEach(line -> System.out.println("  " + line));
  }

  private static void scope(List<String> names) throws ReflectiveOperationException {
    SearchScopeProvider provider = create("DataGripCustomScopeProvider");
    DataContext noData = id -> null;
    for (String name : names) {
      Project project = new ProjectImpl(name, "");
      List<SearchScope> first = provider.getGeneralSearchScopes(project, noData);
      List<SearchScope> second = provider.getGeneralSearchScopes(project, noData);
      System.out.println(name + ": " + first.stream().map(SearchScope::getDisplayName).toList() + ", scope #" +
                         Integer.toHexString(System.identityHashCode(first.get(0))) + ", same when asked again: " +
                         (first.get(0) == second.get(0)));
    }
  }
}
