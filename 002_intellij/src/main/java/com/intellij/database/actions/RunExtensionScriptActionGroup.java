/*
 * Shows a menu group only when SchemaScripts reports scripts available for the event's data
 * context, and fills it with one child action per script file found under the plugin's scripts
 * directory. Each child runs its file through SchemaScripts using the group's plugin id.
 * Subclasses can change the directory and plugin id through the two protected getters, which both
 * getChildren and the child actions read. A separate action opens the scripts directory in the
 * editor, but it reads the constant and the default plugin id directly.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabasePluginId;
import com.intellij.database.extensions.SchemaScripts;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunExtensionScriptActionGroup extends ActionGroup implements DumbAware {

  /**
   * Default scripts subdirectory name. EditScriptsAction uses it directly, so overriding
   * getScriptsDirectory does not move that action.
   */
  private static final String SCRIPTS_DIRECTORY = "schema";

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  protected @NotNull String getScriptsDirectory() {
    return SCRIPTS_DIRECTORY;
  }

  protected @NotNull PluginId getPluginId() {
    return DatabasePluginId.get();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Hides the group rather than only disabling it when no scripts apply.
    e.getPresentation().setEnabledAndVisible(SchemaScripts.areAvailableIn(e.getDataContext()));
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // Rebuilt on every call, with one RunScriptAction per returned path in the returned order; an
    // empty result gives an empty array.
    return ContainerUtil.map2Array(SchemaScripts.getScriptFiles(getPluginId(), getScriptsDirectory()), AnAction.EMPTY_ARRAY,
                                         script -> new RunScriptAction(script));
  }

  /**
   * Non-static so it can call the enclosing group's getPluginId, which a subclass may override.
   */
  private final class RunScriptAction extends DumbAwareAction {
    private final Path myScript;

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    private RunScriptAction(@NotNull Path script) {
      // The file name becomes the menu text; escaping keeps mnemonic marker characters in the name
      // shown as written.
      super(StringUtil.escapeMnemonics(script.getFileName().toString()), DatabaseBundle.message("action.RunScriptAction.description"), null);
      myScript = script;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      SchemaScripts.runScript(e.getDataContext(), myScript, RunExtensionScriptActionGroup.this.getPluginId());
    }
  }

  private static final class EditScriptsAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      // Without a project there is nothing to navigate in, so the action does nothing.
      if (project == null) return;
      Path dir = SchemaScripts.getScriptsDirectory(DatabasePluginId.get(), SCRIPTS_DIRECTORY);
      // Refreshing the file system lets a directory just created on disk be found; a null path or
      // a missing directory leaves file null and the action stops.
      VirtualFile file = dir == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir);
      if (file == null) return;
      // An offset of -1 requests no particular position, and true asks for focus.
      PsiNavigationSupport.getInstance().createNavigatable(project, file, -1).navigate(true);
    }
  }
}
