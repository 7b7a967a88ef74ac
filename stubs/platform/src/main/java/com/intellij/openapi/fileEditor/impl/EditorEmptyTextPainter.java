// Stand-in for the IDE platform's com.intellij.openapi.fileEditor.impl.EditorEmptyTextPainter, holding only what this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.ide.actions.ActivateToolWindowAction;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.ex.KeymapManagerEx;
import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.Graphics;

public class EditorEmptyTextPainter {
  /** Paints the hints on the empty editor area and returns the painter that laid them out. */
  public @NotNull UIUtil.TextPainter paintEmptyText(@NotNull JComponent splitters, @NotNull Graphics g) {
    UIUtil.TextPainter painter = new UIUtil.TextPainter();
    advertiseActions(splitters, painter);
    painter.draw(g, splitters.getWidth(), (int)(splitters.getHeight() * heightRatio()));
    return painter;
  }

  protected double heightRatio() {
    return 0.375;
  }

  protected void advertiseActions(@NotNull JComponent splitters, @NotNull UIUtil.TextPainter painter) {
    // Only these two hints are painted here; the platform's painter also advertises other actions,
    // such as going to a file and recent files.
    appendSearchEverywhere(painter);
    appendDnd(painter);
  }

  protected static void appendAction(@NotNull UIUtil.TextPainter painter, @NotNull String action, String shortcut) {
    painter.appendLine(shortcut == null || shortcut.isEmpty() ? action : action + " " + shortcut);
  }

  protected static String getActionShortcutText(@NotNull String actionId) {
    Shortcut[] shortcuts = KeymapManagerEx.getInstanceEx().getActiveKeymap().getShortcuts(actionId);
    return shortcuts.length == 0 ? "" : shortcuts[0].toString();
  }

  protected static void appendToolWindow(@NotNull UIUtil.TextPainter painter, @NotNull String action, @NotNull String toolWindowId,
                                         @NotNull JComponent splitters) {
    appendAction(painter, action, getActionShortcutText(ActivateToolWindowAction.getActionIdForToolWindow(toolWindowId)));
  }

  protected static void appendSearchEverywhere(@NotNull UIUtil.TextPainter painter) {
    String shortcut = getActionShortcutText("SearchEverywhere");
    appendAction(painter, "Search Everywhere", shortcut.isEmpty() ? "Double Shift" : shortcut);
  }

  protected static void appendDnd(@NotNull UIUtil.TextPainter painter) {
    painter.appendLine("Drop files here to open them");
  }
}
