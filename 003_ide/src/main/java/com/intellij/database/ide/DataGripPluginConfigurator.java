/*
 * Trims and reshapes the IDE for the database product. The constructor verifies the plugin, prunes
 * and regroups application-level settings pages and other extensions right away, then subscribes
 * to the application message bus. When the main frame is created it adjusts a setting for new
 * users, and on each project open it regroups project settings pages and seeds the file chooser's
 * start folder. UI steps are skipped in headless mode. A nested customizer rewrites shortcuts in
 * the keymaps that cannot be modified, moving bindings between tool windows and actions and
 * clearing bindings of unused actions.
 */
package com.intellij.database.ide;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.RecentProjectsManager;
import com.intellij.ide.RecentProjectsManagerBase;
import com.intellij.ide.actions.ActivateToolWindowAction;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor;
import com.intellij.ide.fileTemplates.InternalTemplateBean;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ConfigImportHelper;
import com.intellij.openapi.fileChooser.impl.FileChooserUtil;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.ex.KeymapManagerEx;
import com.intellij.openapi.keymap.impl.KeymapImpl;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.usages.rules.UsageGroupingRuleProvider;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DataGripPluginConfigurator {
  DataGripPluginConfigurator() {
    PluginVerifier.verifyUltimatePlugin();

    // Read once here and captured by both listeners, so a headless run never reaches the UI
    // customizations.
    boolean showUI = !ApplicationManager.getApplication().isHeadlessEnvironment();

    patchRootAreaExtensions();
    // Both subscriptions share this connection, which is not disconnected anywhere in this class,
    // so they stay active for the life of the application.
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    connection.subscribe(AppLifecycleListener.TOPIC, new AppLifecycleListener() {
      @Override
      public void appFrameCreated(@NotNull List<String> commandLineArgs) {
        if (showUI) {
          // The cast requires the recent-projects service to be a RecentProjectsManagerBase; any
          // other implementation would throw ClassCastException here.
          customizeRootUI((RecentProjectsManagerBase)RecentProjectsManager.getInstance(), CodeInsightSettings.getInstance());
        }
      }
    });
    connection.subscribe(ProjectManager.TOPIC, new ProjectManagerListener() {
      @Override
      public void projectOpened(@NotNull Project project) {
        // Settings-page regrouping runs even when headless; only the file chooser step below is
        // gated.
        patchProjectAreaExtensions(project);

        if (showUI) {
          customizeProjectUI(project);
        }
      }
    });
  }

  private static void customizeRootUI(RecentProjectsManagerBase manager, CodeInsightSettings settings) {
    // Only first-time users get this paste-reformat value, so existing or imported settings keep
    // theirs.
    if (ConfigImportHelper.isNewUser()) {
      settings.REFORMAT_ON_PASTE = 1;
    }
  }

  private static void customizeProjectUI(Project project) {
    // Seeds the chooser only when the project has no remembered location; a fresh project then
    // starts browsing from the user's home directory.
    if (FileChooserUtil.getLastOpenedFile(project) == null) {
      FileChooserUtil.setLastOpenedFile(project, Paths.get(SystemProperties.getUserHome()));
    }
  }

  private static void patchRootAreaExtensions() {
    // Pages are told apart by the adapter's order ID, not by class name; the predicate is false
    // only for the path-variables and console pages.
    Configurable.APPLICATION_CONFIGURABLE.getPoint().unregisterExtensions((className, adapter) -> {
      String id = adapter.getOrderId();
      return !"preferences.pathVariables".equals(id) && !"Console".equals(id);
    }, true);
    UsageGroupingRuleProvider.EP_NAME.getPoint().unregisterExtensions((className, extension) -> !className.equals(
      "com.intellij.usages.impl.UsageGroupingRuleProviderImpl"), true);
    SearchEverywhereContributor.EP_NAME.getPoint().unregisterExtensions((className, extension) -> !className.equals(
      "com.intellij.database.actions.DbSETablesContributor"), true);
    // Templates without an order ID make the predicate return false, the same as the html, html4
    // and xhtml templates.
    InternalTemplateBean.EP_NAME.getPoint().unregisterExtensions((className, extension) -> {
      String id = extension.getOrderId();
      return id != null && !id.equals("html") && !id.equals("html4") && !id.equals("xhtml");
    }, false);
    // The main database page becomes its own group with weight 1000, and the CSV formats page
    // joins that group with weight 200.
    for (ConfigurableEP<Configurable> ep : Configurable.APPLICATION_CONFIGURABLE.getExtensionList()) {
      if ("database.main".equals(ep.id)) {
        ep.groupId = "database.main";
        ep.groupWeight = 1000;
      }
      else if ("project.propDebugger".equals(ep.id)) {
        ep.parentId = "tools";
      }
      else if ("database.data.csv.formats".equals(ep.id)) {
        ep.groupId = "database.main";
        ep.groupWeight = 200;
      }
    }

    ConfigurableExtensionPointUtil.patch("build", "tools", "messages.DataGripBundle");
    ConfigurableExtensionPointUtil.patch("language", null, "messages.DataGripBundle");
  }

  private static void patchProjectAreaExtensions(@NotNull Project project) {
    // Project settings pages are per project, so this runs on every project open; the SQL dialect
    // and resolve pages are matched by key, while coverage is matched by id.
    for (ConfigurableEP<Configurable> ep : Configurable.PROJECT_CONFIGURABLE.getExtensions(project)) {
      if ("sql.dialects.configurable".equals(ep.key) || "sql.resolve.configurable".equals(ep.key)) {
        ep.groupId = "database.main";
      }
      else if ("coverage".equals(ep.id)) {
        ep.parentId = "tools";
      }
    }
  }

  /**
   * Hook for the action configuration step; it only delegates to patchKeymap, which keeps the
   * shortcut work apart from the constructor.
   */
  public static class PatchKeymap implements ActionConfigurationCustomizer {
    @Override
    public void customize(@NotNull ActionManager manager) {
      DataGripPluginConfigurator.patchKeymap();
    }
  }

  private static void patchKeymap() {
    KeymapManagerEx keymapManager = KeymapManagerEx.getInstanceEx();
    // Only these five action IDs lose their own shortcuts in the loop below; all other bindings
    // are left to the rebinding steps.
    Set<String> droppedActions = ContainerUtil.newHashSet("OptimizeImports", "RearrangeCode", "MethodHierarchy", "CompileDirty", "Compile");
    // Activating a tool window goes through an action whose ID is derived from the tool window ID,
    // so bindings are moved between those derived IDs.
    String databaseId = ActivateToolWindowAction.getActionIdForToolWindow("Database");
    String projectId = ActivateToolWindowAction.getActionIdForToolWindow("Project");
    String bookmarksId = ActivateToolWindowAction.getActionIdForToolWindow("Bookmarks");

    for (Keymap keymap : keymapManager.getAllKeymaps()) {
      // Only keymaps that cannot be modified are patched, so keymaps a user can edit keep their
      // bindings; the cast assumes each of these is a KeymapImpl.
      if (!keymap.canModify()) {
        KeymapImpl keymapImpl = (KeymapImpl)keymap;

        // move the project tool window shortcuts to the database tool window
        // and the bookmarks tool window shortcuts to the project tool window;
        // own shortcuts of the source are cleared
        rebindShortcut(keymapImpl, projectId, databaseId);
        // The order matters: the project shortcuts move to the database window first, so the
        // bookmarks shortcuts then land on a project action whose own ones were already cleared.
        rebindShortcut(keymapImpl, bookmarksId, projectId);

        // rebind GotoImplementation -> GotoRelated
        rebindShortcut(keymapImpl, "GotoImplementation", "GotoRelated");

        // project structure shortcuts -> data source properties, keeping its own ones
        rebindShortcut(keymapImpl, "ShowProjectStructureSettings", "DatabaseView.PropertiesAction", true);

        // drop shortcuts of actions useless here
        for (String id : keymapImpl.getOwnActionIds()) {
          if (droppedActions.contains(id)) {
            keymapImpl.clearOwnActionsId(id);
          }
        }
      }
    }
  }

  /**
   * Moves without preserving: destination shortcuts that the source lacks are removed.
   */
  private static void rebindShortcut(@NotNull KeymapImpl keymapImpl, @NotNull String from, @Nullable String to) {
    rebindShortcut(keymapImpl, from, to, false);
  }

  private static void rebindShortcut(@NotNull KeymapImpl keymapImpl, @NotNull String from, @Nullable String to, boolean preserve) {
    // A source with no own bindings still clears the destination's own bindings; for example, a
    // keymap with no own project-window shortcut leaves the database window with none of its own
    // either.
    if (!keymapImpl.hasOwnActionId(from)) {
      // no own shortcuts in source: drop own shortcuts of destination
      if (to != null && keymapImpl.hasOwnActionId(to)) {
        keymapImpl.clearOwnActionsId(to);
      }
      return;
    }
    if (to != null) {
      // Both arrays are read before any change, so the removal loop compares against the
      // destination's original shortcuts, not the merged ones.
      Shortcut[] prev = keymapImpl.getShortcuts(to);
      Shortcut[] cur = keymapImpl.getShortcuts(from);

      // 1. add all shortcuts from source
      for (Shortcut shortcut : cur) {
        keymapImpl.addShortcut(to, shortcut);
      }
      // 2. remove all shortcuts in destination not present in source, re-adding them if preserved
      for (Shortcut shortcut : prev) {
        // Shortcuts shared with the source were added in step 1, so removing them would lose a
        // moved binding.
        if (ArrayUtil.indexOf(cur, shortcut) >= 0) {
          continue;
        }
        keymapImpl.removeShortcut(to, shortcut);
        // With preserve the removed shortcut goes straight back in, so the destination ends with
        // its old shortcuts plus the source's.
        if (preserve) {
          keymapImpl.addShortcut(to, shortcut);
        }
      }
    }
    // Runs even when the destination is null, which simply unbinds the source.
    keymapImpl.clearOwnActionsId(from);
  }
}
