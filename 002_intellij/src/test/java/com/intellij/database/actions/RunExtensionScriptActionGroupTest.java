/*
 * Checks the action group that turns each script under the config folder's extensions/<plugin
 * id>/schema directory into one menu action. Before each test, idea.config.path is pointed at a
 * fresh temporary folder, so the group sees only the scripts that test wrote. A shared event
 * carries a named project and the selection t1,t2 in its data context. The first script sees these
 * as PROJECT and SELECTION.
 */
package com.intellij.database.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RunExtensionScriptActionGroupTest {
  @TempDir Path config;

  private final Project project = new Project() {
    @Override
    public String getName() {
      return "test";
    }
  };
  /**
   * The data context answers only the project key and the selected-items key; every other id
   * yields null.
   */
  private final AnActionEvent event = new AnActionEvent(id -> DataContext.PROJECT.equals(id) ? project : PlatformCoreDataKeys.SELECTED_ITEMS.getName().equals(id) ? new Object[]{"t1", "t2"} : null,
                                                       "DatabaseViewPopup", new Presentation());

  /**
   * Runs before each test, so the group resolves its scripts folder under that test's temporary
   * directory; the system property is global and stays set after the test.
   */
  @BeforeEach
  void configFolder() {
    System.setProperty("idea.config.path", config.toString());
  }

  /**
   * Creates extensions/<plugin>/schema under the config folder, including missing parents, and
   * returns it so scripts can be written into it.
   */
  private Path scripts(String plugin) throws Exception {
    return Files.createDirectories(config.resolve("extensions").resolve(plugin).resolve("schema"));
  }

  private static List<String> texts(AnAction[] actions) {
    return Arrays.stream(actions).map(a -> a.getTemplatePresentation().getText()).toList();
  }

  @Test
  void oneActionPerScriptThatRunsIt() throws Exception {
    Path dir = scripts("com.intellij.database");
    Files.writeString(dir.resolve("a_b.groovy"),
                      "new File(System.getProperty('idea.config.path'), 'ran.txt').text = 'ran with project ' + (PROJECT != null) + ' on ' + SELECTION.join(',')");
    Files.writeString(dir.resolve("x&y.clj"), "(println 1)");

    RunExtensionScriptActionGroup group = new RunExtensionScriptActionGroup();
    group.update(event);
    assertTrue(event.getPresentation().isVisible());
    AnAction[] children = group.getChildren(event);
    // Each action's text keeps the file's extension; underscores and ampersands come back doubled,
    // e.g. a_b.groovy shows as a__b.groovy, so they display literally rather than as mnemonic
    // markers.
    assertEquals(List.of("a__b.groovy", "x&&y.clj"), texts(children));
    assertEquals("Run this extension script on the selected objects", children[0].getTemplatePresentation().getDescription());

    children[0].actionPerformed(event);
    // The script writes ran.txt into the config folder, so reading that file proves it ran with a
    // non-null PROJECT and with SELECTION joined as t1,t2.
    assertEquals("ran with project true on t1,t2", Files.readString(config.resolve("ran.txt")));
    // A file with no matching script engine is still listed; it fails only when its action is run.
    assertThrows(IllegalStateException.class, () -> children[1].actionPerformed(event), "no engine for .clj");
  }

  @Test
  void subclassListsItsOwnPluginsScripts() throws Exception {
    Files.writeString(scripts("com.intellij.database").resolve("a.groovy"), "");
    Files.writeString(scripts("my.plugin").resolve("mine.groovy"), "");
    // Overriding getPluginId switches the scanned folder, so only my.plugin's script is listed and
    // the default plugin's a.groovy is not.
    RunExtensionScriptActionGroup group = new RunExtensionScriptActionGroup() {
      @Override
      protected PluginId getPluginId() {
        return PluginId.getId("my.plugin");
      }
    };
    assertEquals(List.of("mine.groovy"), texts(group.getChildren(event)));
  }

  @Test
  void emptyOrMissingFolderAndNoProject() throws Exception {
    RunExtensionScriptActionGroup group = new RunExtensionScriptActionGroup();
    // With no folder yet there are zero children; an empty folder read through a null event gives
    // zero too.
    assertEquals(0, group.getChildren(event).length);
    scripts("com.intellij.database");
    assertEquals(0, group.getChildren(null).length);

    // A data context that returns null for every key means no project, and update then hides and
    // disables the group.
    AnActionEvent noProject = new AnActionEvent(id -> null, "DatabaseViewPopup", new Presentation());
    group.update(noProject);
    assertFalse(noProject.getPresentation().isVisible());
    assertFalse(noProject.getPresentation().isEnabled());
  }
}
