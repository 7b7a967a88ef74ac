/*
 * Supplies per-file indent options for SQL. A file in a SQL dialect gets the indent options of
 * that dialect's SQL code style settings, and a file in the plain SQL language gets the
 * language-level indent options. Any other language yields null.
 */
package com.intellij.sql.formatter

import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.PsiBasedFileIndentOptionsProvider
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.formatter.settings.SqlCodeStyles
import com.intellij.sql.psi.SqlLanguage

class SqlIndentOptionProvider : PsiBasedFileIndentOptionsProvider() {

    override fun getIndentOptionsByPsiFile(settings: CodeStyleSettings, file: PsiFile): CommonCodeStyleSettings.IndentOptions? {
        return when (val language = file.language) {
            is SqlLanguageDialect -> SqlCodeStyles.getSqlSettings(settings, language).correspondedIndentOptions
            is SqlLanguage -> settings.getLanguageIndentOptions(SqlLanguage.INSTANCE)
            else -> null
        }
    }
}
