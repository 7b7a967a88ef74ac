/*
 * Keeps dialect mappings per file or folder path and builds SQL trees from text. Dialect lookup
 * walks from a file's path up through its parents, so a file's own mapping wins over its folder's.
 * Fragments get a document whose tree comes from a registered parser, and that tree is tagged with
 * the search path.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.DatabaseDataKeysCore
import com.intellij.database.util.SearchPath
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

class SqlPsiFacadeImpl(private val project: Project) : SqlPsiFacade() {
  private val mappings = ConcurrentHashMap<Path, SqlLanguageDialect>()

  /**
   * With /p mapped and /p/q/a.sql not, lookup tries /p/q/a.sql, /p/q, then /p; null if no ancestor
   * is mapped.
   */
  override fun getConfiguredSqlLanguageDialect(file: VirtualFile): SqlLanguageDialect? =
    generateSequence(file.toNioPath()) { it.parent }.firstNotNullOfOrNull { mappings[it] }

  override fun setDialectMapping(fileOrFolder: VirtualFile, dialect: SqlLanguageDialect?) {
    // A null dialect removes the key, since the concurrent map holds no null values.
    if (dialect == null) mappings.remove(fileOrFolder.toNioPath()) else mappings[fileOrFolder.toNioPath()] = dialect
  }

  override fun createROFile(dialect: SqlLanguageDialect, text: String): SqlFile = parseSqlFile("a.sql", text, dialect, project)

  override fun createTypeElementFragment(dialect: SqlLanguageDialect, context: PsiElement?, searchPath: SearchPath?, text: String) =
    fragment("type.sql", dialect, searchPath, text, true)

  override fun createExpressionFragment(dialect: SqlLanguageDialect, context: PsiElement?, searchPath: SearchPath?, text: String) =
    fragment("expression.sql", dialect, searchPath, text, false)

  private fun fragment(name: String, dialect: SqlLanguageDialect, searchPath: SearchPath?, text: String, type: Boolean): PsiFile {
    // The !! throws if no document is obtained for the light file.
    val document = FileDocumentManager.getInstance().getDocument(LightVirtualFile(name, dialect, text))!!
    val manager = PsiDocumentManager.getInstance(project)
    // Register before getPsiFile so the document's tree is built by parseSqlFragment; type picks a
    // type element over an expression.
    manager.register(document) { parseSqlFragment(name, it, dialect, project, type) }
    return manager.getPsiFile(document).also { DatabaseDataKeysCore.SEARCH_PATH_KEY.set(it, searchPath) }
  }
}
