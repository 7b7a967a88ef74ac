/*
 * Tests DataGrip's IDE extensions against a fresh ProjectImpl and a JUnit temporary directory. The
 * drop handler and the project attach processor are checked through the directories that
 * AttachDirectoryUtils reports for the project. The empty-editor painter's hint lines and top
 * offset are checked against a keymap installed for the test. Smaller tests cover the project view
 * title, writing access for files outside the project and the caching of the scope provider's
 * scope per project.
 */
package com.intellij.database.ide;

import com.intellij.ide.actions.AttachDirectoryUtils;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.keymap.ex.KeymapManagerEx;
import com.intellij.openapi.keymap.impl.KeymapImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.SearchScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JPanel;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DataGripExtensionsTest {
  /**
   * JUnit injects a new temporary directory for each test and deletes it afterwards.
   */
  @TempDir Path dir;
  /**
   * This is an instance field, and JUnit's default per-method lifecycle gives each test its own
   * project, so directories attached in one test never show up in another test's assertions.
   */
  private final Project project = new ProjectImpl("p", "/p");

  /**
   * The drag payload offers only the Java file-list flavor, and getTransferData returns the list
   * whatever flavor is asked for, so the handler sees exactly these files.
   */
  private static Transferable drag(List<File> files) {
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

  @Test
  void droppedFoldersAreAttachedAndPlainFilesPassedOn() throws Exception {
    Path folder = Files.createDirectory(dir.resolve("a"));
    Path file = Files.createFile(dir.resolve("b.sql"));
    DataGripDropHandler handler = new DataGripDropHandler();

    // With a folder and a .sql file dropped together, the drop counts as handled, and only the
    // folder ends up among the attached directories.
    Transferable mixed = drag(List.of(folder.toFile(), file.toFile()));
    assertTrue(handler.canHandle(mixed, null));
    assertTrue(handler.handleDrop(mixed, null, project));
    assertEquals(List.of(new VirtualFile(folder)), AttachDirectoryUtils.getAttachedDirectories(project));

    // With plain files only, canHandle still accepts the drag but handleDrop returns false, so
    // this handler does not claim the drop.
    Transferable filesOnly = drag(List.of(file.toFile()));
    assertTrue(handler.canHandle(filesOnly, null));
    assertFalse(handler.handleDrop(filesOnly, null, project));
  }

  @Test
  void openedFolderIsAttachedAndMissingOneIgnored() {
    DataGripProjectAttachProcessor processor = new DataGripProjectAttachProcessor();
    // A path that does not exist still gets true back but attaches nothing, which is why the list
    // is empty before the real directory is attached.
    assertTrue(processor.attachToProject(project, dir.resolve("missing"), null));
    assertEquals(List.of(), AttachDirectoryUtils.getAttachedDirectories(project));
    assertTrue(processor.attachToProject(project, dir, null));
    assertEquals(List.of(new VirtualFile(dir)), AttachDirectoryUtils.getAttachedDirectories(project));
  }

  @Test
  void emptyEditorShowsHintsWithCurrentShortcutsAtAQuarterOfTheHeight() {
    // A keymap with no parent is made the only registered keymap, so the painter can find just
    // these two bindings: Alt+1 for the database tool window and Ctrl+N for GotoClass, which is
    // expected to show as "Go to Table".
    KeymapImpl keymap = new KeymapImpl("k", null, false);
    keymap.addShortcut("ActivateDatabaseToolWindow", KeyboardShortcut.fromString("alt 1"));
    keymap.addShortcut("GotoClass", KeyboardShortcut.fromString("ctrl N"));
    KeymapManagerEx.getInstanceEx().removeAllKeymaps();
    KeymapManagerEx.getInstanceEx().addKeymap(keymap);
    JPanel area = new JPanel();
    area.setSize(1000, 800);

    var painter = new DataGripEditorEmptyTextPainter().paintEmptyText(area, new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB).getGraphics());

    // The area is 800 pixels high, so a quarter of the height gives a top of 200.
    assertEquals(200, painter.getTop());
    // Hints whose actions have no binding in this keymap are expected with no shortcut text, while
    // Search Everywhere is expected with "Double Shift" even though the keymap binds nothing for
    // it.
    assertEquals(List.of("Manage Data Sources", "Database Explorer Alt+1", "Files", "Recent Files", "Navigation Bar", "Go to Table Ctrl+N",
                         "Go to File", "Search Everywhere Double Shift", "Drop files here to open them"), painter.getLines());
  }

  @Test
  void projectViewIsTitledFilesAndOtherFilesAreWritable() {
    assertEquals("Files", new DataGripIdeUICustomization().getProjectViewTitle(project));
    assertTrue(new DataGripNonProjectFileWritingAccessExtension().isWritable(new VirtualFile(dir)));
  }

  @Test
  void attachedDirectoriesScopeIsKeptPerProject() {
    DataGripCustomScopeProvider provider = new DataGripCustomScopeProvider();
    List<SearchScope> scopes = provider.getGeneralSearchScopes(project, id -> null);
    assertEquals("Attached Directories", scopes.get(0).getDisplayName());
    // The same project gets the identical scope object back (assertSame), and another project gets
    // a different one, so the provider keeps one scope per project.
    assertSame(scopes.get(0), provider.getGeneralSearchScopes(project, id -> null).get(0));
    assertNotSame(scopes.get(0), provider.getGeneralSearchScopes(new ProjectImpl("q", "/q"), id -> null).get(0));
  }
}
