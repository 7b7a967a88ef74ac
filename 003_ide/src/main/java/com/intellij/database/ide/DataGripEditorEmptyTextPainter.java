/*
 * Customizes the hints painted over an empty editor area. The base painter is given a 0.25 height
 * ratio and a list of entries: data-source management, the Database and Project tool windows,
 * recent files, navigation bar, table and file navigation, Search Everywhere and drag-and-drop.
 */
package com.intellij.database.ide;

import com.intellij.openapi.fileEditor.impl.EditorEmptyTextPainter;
import com.intellij.util.ui.UIUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

final class DataGripEditorEmptyTextPainter extends EditorEmptyTextPainter {
  @Override
  protected double heightRatio() {
    // Ratio handed to the base painter for the vertical placement of the hint block.
    return 0.25;
  }

  @Override
  protected void advertiseActions(@NotNull JComponent splitters, @NotNull UIUtil.TextPainter painter) {
    appendAction(painter, DataGripBundle.message("action.text.manage.data.sources"),
                         getActionShortcutText("DatabaseView.PropertiesAction"));
    // The label comes from the bundle, while the third argument is the tool window ID that the
    // hint refers to.
    appendToolWindow(painter, DataGripBundle.message("action.text.database.view"), "Database", splitters);
    appendToolWindow(painter, DataGripBundle.message("action.text.files.view"), "Project", splitters);
    appendAction(painter, DataGripBundle.message("action.text.recent.files"), getActionShortcutText("RecentFiles"));
    appendAction(painter, DataGripBundle.message("action.text.navigation.bar"), getActionShortcutText("ShowNavBar"));
    // The go-to-table hint shows the shortcut bound to the GotoClass action.
    appendAction(painter, DataGripBundle.message("action.text.go.to.table"),
                 getActionShortcutText("GotoClass"));
    appendAction(painter, DataGripBundle.message("action.text.go.to.file"),
                 getActionShortcutText("GotoFile"));
    appendSearchEverywhere(painter);
    appendDnd(painter);
  }
}
