package com.intellij.sql.formatter.settings

import com.intellij.application.options.CodeStyle
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.sql.dialects.SqlLanguageDialect

/** Finds the SQL code style options in force. One options class serves every dialect. */
object SqlCodeStyles {
  /**
   * The dialect does not change the result: every dialect gets the same options object from the
   * settings.
   */
  @JvmStatic
  fun getSqlSettings(settings: CodeStyleSettings, dialect: SqlLanguageDialect): SqlCodeStyleSettings =
    settings.getCustomSettings(SqlCodeStyleSettings::class.java)

  @JvmStatic
  fun getSqlSettings(file: PsiFile): SqlCodeStyleSettings = CodeStyle.getSettings(file).getCustomSettings(SqlCodeStyleSettings::class.java)
}
