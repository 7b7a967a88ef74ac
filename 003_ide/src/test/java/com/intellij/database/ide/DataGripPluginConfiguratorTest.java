/*
 * Tests the patches that DataGripPluginConfigurator applies. Its constructor is expected to throw,
 * so the test never creates an instance. Keymap patching is reached through the nested PatchKeymap
 * class, and the private static patch methods are reached by reflection through call. Each test
 * first seeds global state (registered keymaps, extension points, settings, last opened files),
 * then runs one patch and compares what remains: the ids left, the order they are in, group and
 * parent ids, shortcuts and setting values.
 */
package com.intellij.database.ide;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.ide.RecentProjectsManager;
import com.intellij.ide.RecentProjectsManagerBase;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor;
import com.intellij.ide.fileTemplates.InternalTemplateBean;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.ConfigImportHelper;
import com.intellij.openapi.fileChooser.impl.FileChooserUtil;
import com.intellij.openapi.keymap.ex.KeymapManagerEx;
import com.intellij.openapi.keymap.impl.KeymapImpl;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.usages.rules.UsageGroupingRuleProvider;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DataGripPluginConfiguratorTest {
  @Test
  void licenceCheckRefusesToStart() {
    // The constructor itself must throw IllegalStateException, which is why the other tests never
    // instantiate the configurator.
    assertThrows(IllegalStateException.class, DataGripPluginConfigurator::new);
  }

  /**
   * assertArrayEquals compares shortcuts with equals, so the expected arrays are rebuilt from the
   * same key strings.
   */
  private static Shortcut key(String keys) {
    return KeyboardShortcut.fromString(keys);
  }

  private static void bind(KeymapImpl keymap, String id, String... keys) {
    for (String k : keys) keymap.addShortcut(id, key(k));
  }

  @Test
  void keymapPatchMovesShortcutsInKeymapsThatCannotBeModified() {
    // Both keymaps get identical bindings and differ only in the last constructor flag, so any
    // difference after the patch comes from that flag alone: only "fixed" is expected to change.
    KeymapImpl fixed = new KeymapImpl("fixed", null, false);
    KeymapImpl own = new KeymapImpl("own", null, true);
    for (KeymapImpl keymap : List.of(fixed, own)) {
      bind(keymap, "ActivateProjectToolWindow", "alt 1");
      bind(keymap, "ActivateDatabaseToolWindow", "alt 9");
      bind(keymap, "ActivateBookmarksToolWindow", "alt 2");
      bind(keymap, "GotoImplementation", "ctrl alt B");
      bind(keymap, "ShowProjectStructureSettings", "ctrl alt shift S");
      bind(keymap, "DatabaseView.PropertiesAction", "shift ENTER", "ctrl alt shift S");
      bind(keymap, "Compile", "ctrl F9");
    }
    // Clearing the registered keymaps first leaves exactly these two for the patch to visit.
    KeymapManagerEx.getInstanceEx().removeAllKeymaps();
    KeymapManagerEx.getInstanceEx().addKeymap(fixed);
    KeymapManagerEx.getInstanceEx().addKeymap(own);

    new DataGripPluginConfigurator.PatchKeymap().customize(ActionManager.getInstance());

    // In "fixed", the database tool window takes Alt+1, which the project tool window had; the
    // project tool window takes Alt+2, which the bookmarks window had; and the bookmarks window
    // then has no binding of its own.
    assertArrayEquals(new Shortcut[]{key("alt 1")}, fixed.getShortcuts("ActivateDatabaseToolWindow"));
    assertArrayEquals(new Shortcut[]{key("alt 2")}, fixed.getShortcuts("ActivateProjectToolWindow"));
    assertFalse(fixed.hasOwnActionId("ActivateBookmarksToolWindow"));
    assertArrayEquals(new Shortcut[]{key("ctrl alt B")}, fixed.getShortcuts("GotoRelated"));
    // The properties action keeps both keys, but Ctrl+Alt+Shift+S is expected first;
    // assertArrayEquals checks this order, which is the reverse of the order the keys were bound
    // in.
    assertArrayEquals(new Shortcut[]{key("ctrl alt shift S"), key("shift ENTER")}, fixed.getShortcuts("DatabaseView.PropertiesAction"));
    assertEquals(0, fixed.getShortcuts("Compile").length);
    // The keymap created with the flag set to true keeps Alt+9 and Ctrl+F9 as they were bound.
    assertArrayEquals(new Shortcut[]{key("alt 9")}, own.getShortcuts("ActivateDatabaseToolWindow"));
    assertArrayEquals(new Shortcut[]{key("ctrl F9")}, own.getShortcuts("Compile"));
  }

  /** The patches stand behind the licence check: they are entered here, past it, as the constructor would call them. */
  private static void call(String name, Class<?>[] types, Object... args) throws Exception {
    // getDeclaredMethod needs the exact parameter types to find a private overload, and invoke
    // takes null as the receiver because the patches are static; an exception thrown by a patch
    // arrives wrapped in InvocationTargetException.
    Method method = DataGripPluginConfigurator.class.getDeclaredMethod(name, types);
    method.setAccessible(true);
    method.invoke(null, args);
  }

  /**
   * Only the id and the key are set; application pages pass a null key, while the project pages
   * below are picked out by a resource key or by their id.
   */
  private static ConfigurableEP<Configurable> page(String id, String key) {
    ConfigurableEP<Configurable> ep = new ConfigurableEP<>();
    ep.id = id;
    ep.key = key;
    return ep;
  }

  @Test
  void settingsAndExtensionPointsArePatched() throws Exception {
    // After the patch, "preferences.pathVariables" is expected to be gone and the other four pages
    // to stay in their registration order.
    for (String id : List.of("preferences.pathVariables", "database.main", "Console", "database.data.csv.formats", "project.propDebugger")) {
      Configurable.APPLICATION_CONFIGURABLE.getPoint().registerExtension("Page", id, page(id, null));
    }
    UsageGroupingRuleProvider other = new UsageGroupingRuleProvider() {};
    // Of the two providers, the one registered under this implementation class name is expected to
    // be removed, leaving only "other".
    UsageGroupingRuleProvider.EP_NAME.getPoint().registerExtension("com.intellij.usages.impl.UsageGroupingRuleProviderImpl", null,
                                                                    new UsageGroupingRuleProvider() {});
    UsageGroupingRuleProvider.EP_NAME.getPoint().registerExtension("Other", null, other);
    for (String id : List.of("html", "Java", "xhtml", "SQL")) {
      InternalTemplateBean bean = new InternalTemplateBean();
      bean.name = id;
      InternalTemplateBean.EP_NAME.getPoint().registerExtension("Template", id, bean);
    }
    // After the patch, only the Java and SQL templates are expected to remain: html, xhtml and
    // this nameless bean are all dropped.
    InternalTemplateBean.EP_NAME.getPoint().registerExtension("Template", null, new InternalTemplateBean());
    SearchEverywhereContributor classes = new SearchEverywhereContributor() {};
    SearchEverywhereContributor files = new SearchEverywhereContributor() {};
    SearchEverywhereContributor.EP_NAME.getPoint().registerExtension("Classes", null, classes);
    SearchEverywhereContributor.EP_NAME.getPoint().registerExtension("Files", null, files);
    // The tables contributor is expected to be removed, while the classes and files contributors
    // stay in registration order.
    SearchEverywhereContributor.EP_NAME.getPoint().registerExtension("com.intellij.database.actions.DbSETablesContributor", null,
                                                                     new SearchEverywhereContributor() {});

    // The empty type array selects the overload that takes no arguments.
    call("patchRootAreaExtensions", new Class[0]);

    List<ConfigurableEP<Configurable>> pages = Configurable.APPLICATION_CONFIGURABLE.getExtensionList();
    assertEquals(List.of("database.main", "Console", "database.data.csv.formats", "project.propDebugger"),
                 pages.stream().map(ep -> ep.id).toList());
    // After the removal, index 0 is database.main, placed in group database.main with weight 1000;
    // index 2 is the CSV formats page, in the same group with weight 200; index 3, the debugger
    // page, is moved under the parent "tools".
    assertEquals("database.main 1000, database.main 200, tools",
                 pages.get(0).groupId + " " + pages.get(0).groupWeight + ", " + pages.get(2).groupId + " " + pages.get(2).groupWeight + ", " +
                 pages.get(3).parentId);
    assertEquals(List.of(other), UsageGroupingRuleProvider.EP_NAME.getExtensionList());
    assertEquals(List.of(classes, files), SearchEverywhereContributor.EP_NAME.getExtensionList());
    assertEquals(List.of("Java", "SQL"), InternalTemplateBean.EP_NAME.getExtensionList().stream().map(b -> b.name).toList());
    // The group parents are expected to place "build" under "tools" and to include a "language"
    // key.
    assertEquals("tools", ConfigurableExtensionPointUtil.getGroupParents().get("build"));
    assertTrue(ConfigurableExtensionPointUtil.getGroupParents().containsKey("language"));

    Project project = new ProjectImpl("p", "/p");
    // Two project pages are marked by their SQL keys and one by the id "coverage". After the
    // patch, the first two are expected in group database.main and the third under "tools"; the
    // indexes assume the registration order is kept.
    for (ConfigurableEP<Configurable> ep : List.of(page("a", "sql.dialects.configurable"), page("b", "sql.resolve.configurable"),
                                                   page("coverage", null))) {
      Configurable.PROJECT_CONFIGURABLE.getPoint(project).registerExtension("Page", ep.id, ep);
    }
    call("patchProjectAreaExtensions", new Class[]{Project.class}, project);
    List<ConfigurableEP<Configurable>> projectPages = Configurable.PROJECT_CONFIGURABLE.getExtensions(project);
    assertEquals("database.main database.main tools", projectPages.get(0).groupId + " " + projectPages.get(1).groupId + " " +
                                                      projectPages.get(2).parentId);
  }

  @Test
  void userInterfaceIsCustomizedForNewUsersAndNewProjects() throws Exception {
    Class<?>[] rootTypes = {RecentProjectsManagerBase.class, CodeInsightSettings.class};
    CodeInsightSettings settings = new CodeInsightSettings();
    // The setting is preset to 3 so the test can tell whether the patch touched it: a returning
    // user keeps 3, and a new user gets 1.
    settings.REFORMAT_ON_PASTE = 3;
    ConfigImportHelper.setNewUser(false);
    call("customizeRootUI", rootTypes, RecentProjectsManager.getInstance(), settings);
    assertEquals(3, settings.REFORMAT_ON_PASTE);
    ConfigImportHelper.setNewUser(true);
    call("customizeRootUI", rootTypes, RecentProjectsManager.getInstance(), settings);
    assertEquals(1, settings.REFORMAT_ON_PASTE);

    Project fresh = new ProjectImpl("fresh", "/fresh");
    Project known = new ProjectImpl("known", "/known");
    // Only "known" has a remembered last opened file. After the patch, "fresh" is expected to
    // start at user.home and "known" to keep its path, so the patch fills in only a missing value.
    FileChooserUtil.setLastOpenedFile(known, Path.of("/known/sql"));
    call("customizeProjectUI", new Class[]{Project.class}, fresh);
    call("customizeProjectUI", new Class[]{Project.class}, known);
    assertEquals(Path.of(System.getProperty("user.home")), FileChooserUtil.getLastOpenedFile(fresh));
    assertEquals(Path.of("/known/sql"), FileChooserUtil.getLastOpenedFile(known));
  }
}
