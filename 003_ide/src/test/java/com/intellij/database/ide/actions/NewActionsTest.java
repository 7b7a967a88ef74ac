/*
 * Drives NewProjectAction and NewSqlFileAction through perform, which updates each action and, if
 * it is visible, performs it with a data context that holds at most the project. Dialog and file
 * chooser answers are supplied through system properties, as are project.default.dir and
 * user.home. noAnswers resets all of these after each test so that one test's answers do not reach
 * the next.
 */
package com.intellij.database.ide.actions;

import com.intellij.ide.actions.AttachDirectoryUtils;
import com.intellij.ide.impl.ProjectViewSelectInTarget;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class NewActionsTest {
  /**
   * user.home is read once when the class loads, so the reset can restore it after a test has
   * pointed it elsewhere.
   */
  private static final String HOME = System.getProperty("user.home");
  @TempDir Path dir;

  @AfterEach
  void noAnswers() {
    System.clearProperty(Messages.InputDialog.ANSWER_PROPERTY);
    System.clearProperty(FileChooser.ANSWER_PROPERTY);
    System.clearProperty("project.default.dir");
    // user.home is restored to the saved value rather than cleared.
    System.setProperty("user.home", HOME);
  }

  private static AnActionEvent perform(AnAction action, Project project, String place) {
    // Map.of rejects null values, so a missing project gives an empty map, and the lookup then
    // returns null for every id.
    Map<String, Object> data = project == null ? Map.of() : Map.of(DataContext.PROJECT, project);
    AnActionEvent e = new AnActionEvent(id -> data.get(id), place, new Presentation());
    action.update(e);
    // actionPerformed runs only when update leaves the action visible; the event is returned so a
    // test can inspect the presentation afterwards.
    if (e.getPresentation().isVisible()) action.actionPerformed(e);
    return e;
  }

  private static List<String> openProjects() {
    // The assertions expect each project's toString in the form "name (path)".
    return List.of(ProjectManager.getInstance().getOpenProjects()).stream().map(Object::toString).toList();
  }

  @Test
  void newProjectOpensTheEnteredFolderAndCancelOpensNothing() {
    System.setProperty("project.default.dir", dir.toString());
    System.setProperty("user.home", dir.resolve("home").toString());
    // Projects opened by other tests may still be open, so the count taken here marks where this
    // test's new projects begin in the list.
    int before = openProjects().size();

    // No answer property is set yet, so the name dialog counts as cancelled and the count of open
    // projects must not change.
    perform(new NewProjectAction(), null, ActionPlaces.WELCOME_SCREEN);
    assertEquals(before, openProjects().size());

    // The answer "sales" resolves under project.default.dir to dir/sales, which must exist
    // afterwards, while "~/db" resolves against the overridden user.home to dir/home/db.
    System.setProperty(Messages.InputDialog.ANSWER_PROPERTY, "sales");
    perform(new NewProjectAction(), null, ActionPlaces.WELCOME_SCREEN);
    System.setProperty(Messages.InputDialog.ANSWER_PROPERTY, "~/db");
    perform(new NewProjectAction(), null, ActionPlaces.WELCOME_SCREEN);
    assertEquals(List.of("sales (" + dir.resolve("sales") + ")", "db (" + dir.resolve("home/db") + ")"),
                 openProjects().subList(before, before + 2));
    assertTrue(Files.isDirectory(dir.resolve("sales")));
  }

  @Test
  void newSqlFileGoesToAChosenFolderThatIsThenAttached() {
    Project project = new ProjectImpl("p", dir.toString());
    // A file name is answered but no folder is chosen, so the first run must create no q1.sql and
    // select nothing in the project view.
    System.setProperty(Messages.InputDialog.ANSWER_PROPERTY, "q1");

    perform(new NewSqlFileAction(), project, ActionPlaces.MAIN_MENU);
    assertFalse(Files.exists(dir.resolve("q1.sql")));
    assertNull(ProjectViewSelectInTarget.getSelection(project));

    // Once the chooser answers dir, the name q1 gets ".sql" appended, the file is created, dir is
    // attached to the project and the new file is selected in ProjectPane.
    System.setProperty(FileChooser.ANSWER_PROPERTY, dir.toString());
    perform(new NewSqlFileAction(), project, ActionPlaces.MAIN_MENU);
    assertTrue(Files.exists(dir.resolve("q1.sql")));
    assertEquals(List.of(new VirtualFile(dir)), AttachDirectoryUtils.getAttachedDirectories(project));
    assertEquals("ProjectPane:" + dir.resolve("q1.sql"), ProjectViewSelectInTarget.getSelection(project));
  }

  @Test
  void newSqlFileIsHiddenOutsideItsPlacesWithNoDirectory() {
    // In the editor popup, with only the project in the context and no directory, update must hide
    // the action, so perform skips actionPerformed.
    AnActionEvent e = perform(new NewSqlFileAction(), new ProjectImpl("p", dir.toString()), ActionPlaces.EDITOR_POPUP);
    assertFalse(e.getPresentation().isVisible());
  }
}
