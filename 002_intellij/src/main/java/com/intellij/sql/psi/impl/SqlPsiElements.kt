package com.intellij.sql.psi.impl

import com.intellij.database.model.ObjectKind
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.database.util.SqlDialects
import com.intellij.sql.psi.*
import com.intellij.sql.psi.stubs.SqlFileElementType

/** A SQL file: the root of its tree. Files of the generic dialect are in the base SQL language. */
class SqlFileImpl(private val name: String, private val dialect: SqlLanguageDialect, private val project: Project) :
  CompositePsiElement(SqlFileElementType.INSTANCE), SqlFile {
  override fun getSqlLanguage(): SqlLanguageDialect = dialect
  override fun getLanguage(): Language = if (dialect == SqlDialects.getGenericDialect()) SqlLanguage.INSTANCE else dialect
  override fun getName(): String = name
  override fun getProject(): Project = project
}

open class SqlExpressionImpl(type: IElementType) : CompositePsiElement(type), SqlExpression

open class SqlStatementImpl(type: IElementType) : CompositePsiElement(type), SqlStatement

open class SqlDdlStatementImpl(type: IElementType) : SqlStatementImpl(type), SqlDdlStatement

class SqlDmlStatementImpl(type: IElementType) : SqlStatementImpl(type), SqlDmlStatement

/** A reference; a table reference names a table. */
class SqlReferenceImpl(type: IElementType) : SqlExpressionImpl(type) {
  val objectKind: ObjectKind
    get() = when (elementType) {
      SqlCompositeElementTypes.SQL_TABLE_REFERENCE -> ObjectKind.TABLE
      SqlCompositeElementTypes.SQL_VIEW_REFERENCE -> ObjectKind.VIEW
      SqlCompositeElementTypes.SQL_COLUMN_REFERENCE -> ObjectKind.COLUMN
      else -> ObjectKind.UNKNOWN_OBJECT
    }
}

class SqlFunctionCallExpressionImpl : SqlExpressionImpl(SqlCompositeElementTypes.SQL_FUNCTION_CALL), SqlFunctionCallExpression {
  /** Only the built-in predicates the parser reads as calls (EXISTS) resolve: the file defines no functions. */
  override fun getFunctionDefinition(): SqlDefinition? {
    val callee = firstChildNode ?: return null
    return if (callee.firstChildNode?.elementType == SqlKeywordTokenType.of("EXISTS")) SqlBuiltinFunction(callee.text) else null
  }
}

/** A function the database itself defines. */
class SqlBuiltinFunction(private val name: String) : CompositePsiElement(SqlCompositeElementTypes.SQL_FUNCTION_DEFINITION), SqlDefinition {
  override fun getName(): String = name
}

/** A DROP statement; its target is the kind of object named after DROP. */
class SqlDropStatementImpl : SqlDdlStatementImpl(SqlCompositeElementTypes.SQL_GENERIC_DROP_STATEMENT) {
  val targetType: ObjectKind?
    get() = when (firstChildNode?.treeNext?.let { n -> generateSequence(n) { it.treeNext }.firstOrNull { it.elementType is SqlKeywordTokenType } }?.elementType) {
      SqlCommonKeywords.SQL_TABLE -> ObjectKind.TABLE
      SqlCommonKeywords.SQL_VIEW -> ObjectKind.VIEW
      SqlCommonKeywords.SQL_FUNCTION, SqlCommonKeywords.SQL_PROCEDURE -> ObjectKind.ROUTINE
      else -> ObjectKind.UNKNOWN_OBJECT
    }
}

/** BEGIN ... END; the parser of this part builds none. */
class SqlBlockStatementImpl : SqlStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT)

/** The column aliases of a derived table; the parser of this part builds none. */
class SqlColumnAliasListImpl(type: IElementType) : CompositePsiElement(type)
