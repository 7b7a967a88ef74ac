// The host's extension-scripts job: the IDE showing the "run extension script" menu of the database tree for the
// scripts in a folder, and running one of them.
package host;

import com.intellij.database.DatabasePluginId;
import com.intellij.database.actions.RunExtensionScriptActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

final class ExtensionScriptsJob {
  static void run(String[] args) throws Exception {
    if (args.length == 0) throw new IllegalArgumentException("usage: extension-scripts FOLDER [SCRIPT [OBJECT...]]");
    // The IDE looks for the scripts under its configuration folder: make one whose scripts folder is FOLDER.
    Path config = Files.createTempDirectory("config");
    Path plugin = Files.createDirectories(config.resolve("extensions").resolve(DatabasePluginId.get().getIdString()));
    Files.createSymbolicLink(plugin.resolve("schema"), Path.of(args[0]).toAbsolutePath());
    System.setProperty("idea.config.path", config.toString());

    Project project = new Project() {
      @Override
      public String getName() {
        return "demo";
      }
    };
    // The objects selected in the database tree: those named after SCRIPT.
    Object[] selection = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new Object[0];
    DataContext context = dataId -> DataContext.PROJECT.equals(dataId) ? project
                                    : PlatformCoreDataKeys.SELECTED_ITEMS.getName().equals(dataId) ? selection : null;
    RunExtensionScriptActionGroup group = new RunExtensionScriptActionGroup();
    AnActionEvent event = new AnActionEvent(context, "DatabaseViewPopup", new Presentation());
    group.update(event);
    System.out.println("menu visible: " + event.getPresentation().isVisible());
    AnAction[] children = group.getChildren(event);
    AnAction chosen = null;
    for (AnAction child : children) {
      String text = child.getTemplatePresentation().getText();
      System.out.println("  " + text + "  (" + child.getTemplatePresentation().getDescription() + ")");
      if (chosen == null || args.length > 1 && text.replace("__", "_").replace("&&", "&").equals(args[1])) chosen = child;
    }
    if (chosen == null) return;
    System.out.println("running " + chosen.getTemplatePresentation().getText() + ":");
    chosen.actionPerformed(event);
  }
}
