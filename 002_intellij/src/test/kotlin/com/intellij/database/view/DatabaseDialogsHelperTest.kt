/*
 * Builds a SQL editor area over a MariaDB data source and a search path, then checks what the
 * area's PSI file carries: the dialect, the data source as registered in DbPsiFacade, and the
 * exact SearchPath instance. After the event queue drains, the styled text must show highlighting.
 * Switching to the same dialect keeps the document, while a different dialect replaces it with the
 * same text.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseDataKeysCore
import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.SearchPath
import com.intellij.database.util.SqlDialects
import com.intellij.lang.LanguageUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.PsiDocumentManager
import com.intellij.sql.psi.SqlFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities
import javax.swing.text.StyleConstants

class DatabaseDialogsHelperTest {
  private val project = ProjectImpl("fields", ".")

  @Test
  fun anAreaKeepsItsDataSourceAndSearchPathIsHighlightedAndSwitchesItsDialectInPlace() {
    val dataSource = LocalDataSource().apply { uniqueId = "ds1"; info.dbms = Dbms.MARIADB }
    // addDataSource gives back the DbPsiFacade-side object, and the area's file must carry that
    // object, not the raw LocalDataSource.
    val dbDataSource = DbPsiFacade.getInstance(project).addDataSource(dataSource)
    val path = SearchPath.of(ObjectPath.create("shop", ObjectKind.SCHEMA))
    val field = DatabaseDialogsHelper.createLanguageEditorArea(project, dataSource, path, "select 1", false)
    val file = PsiDocumentManager.getInstance(project).getPsiFile(field.document)
    assertEquals(Dbms.MARIADB, (file as SqlFile).sqlLanguage.dbms)
    assertSame(dbDataSource, DatabaseDataKeysCore.DATA_SOURCE_KEY.get(file))
    assertSame(path, DatabaseDataKeysCore.SEARCH_PATH_KEY.get(file))
    // An empty invokeAndWait lets any pending work on the event dispatch thread run first, so the
    // styled document is read after it.
    SwingUtilities.invokeAndWait {}
    val text = field.editor!!.contentComponent.styledDocument
    // In "select 1", offset 0 lies in the keyword, expected bold, and offset 7 is the literal 1,
    // expected blue.
    assertTrue(StyleConstants.isBold(text.getCharacterElement(0).attributes))
    assertEquals(java.awt.Color.BLUE, StyleConstants.getForeground(text.getCharacterElement(7).attributes))

    val document = field.document
    // Asking for the dialect the area already has keeps the same Document instance.
    DatabaseDialogsHelper.setTextFieldLanguage(field, SqlDialects.getDialect(Dbms.MARIADB))
    assertSame(document, field.document)
    // A different dialect brings a new Document, yet the text carries over and its file resolves
    // to the MySQL dialect.
    DatabaseDialogsHelper.setTextFieldLanguage(field, SqlDialects.getDialect(Dbms.MYSQL))
    assertNotSame(document, field.document)
    assertEquals("select 1", field.text)
    assertEquals(SqlDialects.getDialect(Dbms.MYSQL), LanguageUtil.getLanguageForPsi(project, FileDocumentManager.getInstance().getFile(field.document)))
  }
}
