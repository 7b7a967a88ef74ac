package com.intellij.sql;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

/**
 * The type of SQL script files.
 */
public final class SqlFileType {
  public static final SqlFileType INSTANCE = new SqlFileType();

  private SqlFileType() {
  }

  public Icon getIcon() {
    // The look and feel's file icon.
    return UIManager.getIcon("FileView.fileIcon");
  }

  public @NotNull String getDefaultExtension() {
    // The extension is given without its leading dot.
    return "sql";
  }
}
