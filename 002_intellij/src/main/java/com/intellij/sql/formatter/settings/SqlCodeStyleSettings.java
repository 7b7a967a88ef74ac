package com.intellij.sql.formatter.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.sql.psi.SqlLanguage;

/** The SQL formatter's options, kept in a code style container beside the common options of SQL. */
public class SqlCodeStyleSettings extends CustomCodeStyleSettings {
  public boolean DISABLE_FORMATTING = false;

  public SqlCodeStyleSettings(CodeStyleSettings container) {
    super("SqlCodeStyleSettings", container);
  }

  public CommonCodeStyleSettings getCorrespondedCommonSettings() {
    return getContainer().getCommonSettings(SqlLanguage.INSTANCE);
  }

  public CommonCodeStyleSettings.IndentOptions getCorrespondedIndentOptions() {
    return getCorrespondedCommonSettings().getIndentOptions();
  }
}
