/*
 * Creates the SQL-aware text fields used by the schema editor and attaches completion data to the
 * PSI file behind each field. The create functions build fields for type, expression or full SQL
 * text, with completion helpers on the fragment-based ones. initCompletion then stores the data
 * source and search path on the field's file, and setCompletionContext stores a lazily resolved
 * context object. updateSqlEditorField rebuilds the document whenever the model's dialect no
 * longer matches the field's language.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.codeInsight.AutoPopupController
import com.intellij.database.DatabaseDataKeysCore
import com.intellij.database.model.basic.BasicDataObject
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementMatcher
import com.intellij.database.schemaEditor.ElementMatcherImpl
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.view.DatabaseDialogsHelper
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.ui.EditorTextField
import com.intellij.util.textCompletion.TextCompletionUtil
import java.util.function.Supplier

fun EditorTextField.enableAutoPopup() {
  addSettingsProvider { it.putUserData(AutoPopupController.AUTO_POPUP_ON_FOCUS_GAINED, true) }
}

fun initCompletion(model: DbEditorModel<*>, field: EditorTextField) {
  // Nothing is attached when the field has no project or its document has no PSI file.
  val psiFile = field.getPsiFile() ?: return
  val dataSource = model.controller.getDataSource(model.identity)
  val searchPath = with(model) {
    dataSource?.let {
      // This expects the controller's matcher to be an ElementMatcherImpl, otherwise the cast
      // throws.
      val matcher = controller.matcher as ElementMatcherImpl
      // The search walks up from the edited identity to its nearest namespace identity and
      // resolves that to an element. It yields null when there is no namespace ancestor.
      val namespace = skipTo(matcher, identity, BasicNamespace::class.java)?.let { matcher.findElement(it) }
      ObjectPaths.searchPathOf(DbImplUtilCore.getSearchPathObjectForSwitch(it, namespace))
    }
  }
  // Both keys are written even when null, which replaces any values stored earlier. searchPath is
  // null whenever dataSource is null.
  DatabaseDataKeysCore.DATA_SOURCE_KEY[psiFile] = dataSource
  DatabaseDataKeysCore.SEARCH_PATH_KEY[psiFile] = searchPath
}

fun setCompletionContext(model: DbEditorModel<*>, field: EditorTextField) {
  val psiFile = field.getPsiFile() ?: return
  // A Supplier defers the lookup, so each completion request resolves against the owner current at
  // that moment.
  DatabaseDataKeysCore.CONTEXT_OBJECT_SUPPLIER_KEY[psiFile] = Supplier { model.controller.actualOwner.findHierarchical(model.identity) }
}

// Data objects are replaced by the nearest enclosing element that is not one
private fun <T : BasicElement> ElementOwner?.findHierarchical(identity: ElementIdentity<T>?): BasicElement? {
  val element = if (identity != null) this?.find(identity) else null
  return when {
    element == null -> null
    // A data object is swapped for the result of the same lookup on its parent identity. This
    // repeats until a non-data element is found or a lookup returns null.
    element is BasicDataObject -> findHierarchical(this?.getParent(identity))
    else -> element
  }
}

private fun EditorTextField.getPsiFile() = project?.let { PsiDocumentManager.getInstance(it).getPsiFile(document) }

fun createTypeEditorField(model: DbEditorModel<*>): EditorTextField {
  // The fragment starts empty and is parsed in the dialect of the model's DBMS.
  val fragment = SqlPsiFacade.getInstance(model.controller.project).createTypeElementFragment(DbSqlUtilCore.getSqlDialect(model.dbms), null, null, "")
  return createFragmentEditorWithCompletion(fragment)
}

fun createExpressionEditorField(model: DbEditorModel<*>): EditorTextField {
  val fragment = SqlPsiFacade.getInstance(model.controller.project).createExpressionFragment(DbSqlUtilCore.getSqlDialect(model.dbms), null, null, "")
  return createFragmentEditorWithCompletion(fragment)
}

fun createSqlEditorField(model: DbEditorModel<*>): EditorTextField {
  val result = DatabaseDialogsHelper.createLanguageEditorField(createSqlFile(model, ""))
  result.setOneLineMode(false)
  return result
}

fun updateSqlEditorField(model: DbEditorModel<*>, field: EditorTextField) {
  val language = field.getPsiFile()?.language as? SqlLanguageDialect
  if (language != DbSqlUtilCore.getSqlDialect(model.dbms)) {
    // The SQL file is rebuilt from the current text so the content survives while being parsed in
    // the new dialect. A missing or non-SQL PSI file also counts as a mismatch.
    val document = PsiDocumentManager.getInstance(model.controller.project).getDocument(createSqlFile(model, field.text))!!
    field.setDocument(document)
  }
}

fun createSqlFile(model: DbEditorModel<*>, text: String): PsiFile =
  PsiFileFactory.getInstance(model.controller.project).createFileFromText("a.sql", DbSqlUtilCore.getSqlDialect(model.dbms), text)

private fun createFragmentEditorWithCompletion(fragment: PsiFile): EditorTextField {
  return createFragmentEditor(fragment)
    .also {
      ManualPopupButton.install(it, true)
      it.addSettingsProvider { TextCompletionUtil.installCompletionHint(it) }
    }
}

private fun createFragmentEditor(fragment: PsiFile): EditorTextField {
  return DatabaseDialogsHelper.createLanguageEditorField(fragment).apply { AutoSelectListener.install(this) }
}

fun <T : BasicElement> skipTo(matcher: ElementMatcher, id: ElementIdentity<*>, clazz: Class<T>): ElementIdentity<T>? {
  var current: ElementIdentity<*>? = id
  while (current != null) {
    // The walk returns the first identity on the chain from id upward that casts to clazz, id
    // itself included. It returns null once the parent chain runs out.
    val res = ElementIdentity.tryCast(current, clazz)
    if (res != null) return res
    current = matcher.getParent(current)
  }
  return null
}
