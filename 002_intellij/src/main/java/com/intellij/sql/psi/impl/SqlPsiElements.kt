package com.intellij.sql.psi.impl

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PsiObject
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.types.DasType
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.elementType
import com.intellij.util.containers.JBIterable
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

/**
 * A reference; a table reference names a table. Its name is its last name token; a qualified name of a definition holds
 * the reference to its qualifier first (`db.t` is [[db] . t]), one in a query holds the names alone.
 */
class SqlReferenceExpressionImpl(type: IElementType) : SqlExpressionImpl(type), SqlReferenceExpression {
  val objectKind: ObjectKind
    get() = when (elementType) {
      SqlCompositeElementTypes.SQL_TABLE_REFERENCE -> ObjectKind.TABLE
      SqlCompositeElementTypes.SQL_VIEW_REFERENCE -> ObjectKind.VIEW
      SqlCompositeElementTypes.SQL_COLUMN_REFERENCE -> ObjectKind.COLUMN
      else -> ObjectKind.UNKNOWN_OBJECT
    }

  private val nameToken: PsiElement?
    get() = generateSequence(lastChild) { it.prevSibling }.firstOrNull {
      it.firstChild == null && it.elementType.let { t -> t == SqlTokens.SQL_IDENT || t is SqlKeywordTokenType || t == SqlTokens.SQL_ASTERISK || t == SqlTokens.SQL_STRING_TOKEN }
    }

  override fun getName(): String = nameToken?.text?.let { unquote(it) }?.removePrefix("@") ?: ""

  override fun getQualifierExpression(): SqlExpression? = firstChild as? SqlReferenceExpression

  override fun isPlainIdentifier(): Boolean = nameToken?.text?.let { unquote(it) == it } ?: true

  override fun resolve(): PsiElement? = resolveSymbol()

  /** The definition of the same name in the file, of a kind this reference can name: a table reference names a table or a view. */
  override fun resolveSymbol(): PsiObject? {
    val kinds = when (objectKind) {
      ObjectKind.TABLE, ObjectKind.VIEW -> setOf(ObjectKind.TABLE, ObjectKind.VIEW)
      ObjectKind.UNKNOWN_OBJECT -> null
      else -> setOf(objectKind)
    }
    val file = containingFile ?: return null
    return SyntaxTraverser.psiTraverser(file).filter(PsiObject::class.java)
      .find { (kinds == null || it.kind in kinds) && it.name.equals(name, ignoreCase = true) }
  }
}

/** A name. */
class SqlIdentifierImpl : CompositePsiElement(SqlCompositeElementTypes.SQL_IDENTIFIER), SqlIdentifier {
  override fun getName(): String = unquote(text)
}

/** A query. */
class SqlResultSetExpressionImpl(type: IElementType) : SqlExpressionImpl(type), SqlResultSetExpression

/** A string literal; its value is its text unquoted. */
class SqlStringLiteralExpressionImpl : SqlExpressionImpl(SqlCompositeElementTypes.SQL_STRING_LITERAL) {
  fun getValue(): String? = unquote(text)
}

class SqlIntervalLiteralExpressionImpl : SqlExpressionImpl(SqlCompositeElementTypes.SQL_INTERVAL_LITERAL), SqlIntervalLiteralExpression

/** `expression AS name`: in a select list, a column named by its alias. */
class SqlAsExpressionImpl : SqlExpressionImpl(SqlCompositeElementTypes.SQL_AS_EXPRESSION), SqlColumnAliasDefinition {
  val alias: String?
    get() = (lastChild as? SqlNameElement)?.name
}

open class SqlClauseImpl(type: IElementType) : CompositePsiElement(type), SqlClause

class SqlWhereClauseImpl : SqlClauseImpl(SqlCompositeElementTypes.SQL_WHERE_CLAUSE), SqlWhereClause {
  override fun getExpression(): SqlExpression? = children.firstNotNullOfOrNull { it as? SqlExpression }
}

/** `COMMENT 'text'` of a definition, or `IS 'text'` of COMMENT ON. */
class SqlCommentClauseImpl : SqlClauseImpl(SqlCompositeElementTypes.SQL_COMMENT_CLAUSE) {
  fun getComment(): String? = children.firstNotNullOfOrNull { it as? SqlStringLiteralExpressionImpl }?.getValue()
}

/** A type as written; the character set and collation after it are its suffix, not its name. */
class SqlTypeElementImpl : CompositePsiElement(SqlCompositeElementTypes.SQL_BUILTIN_TYPE_ELEMENT), SqlTypeElement {
  override fun getDasType(): DasType {
    val suffix = findChildByType(SqlCompositeElementTypes.SQL_TYPE_SUFFIX)
    val spec = if (suffix == null) text else text.substring(0, suffix.startOffset - startOffset)
    return DasUnresolvedTypeReference.of(DataTypeFactory.of(spec.trim().replace(Regex("\\s+"), " ")))
  }
}

/** A name or a string as written, unquoted: `` `a``b` `` is a`b, 'it''s' and 'it\'s' are it's. */
fun unquote(text: String): String {
  if (text.length < 2) return text
  val q = text[0]
  if (q != '`' && q != '"' && q != '\'' || text.last() != q) return text
  val body = text.substring(1, text.length - 1).replace("$q$q", "$q")
  if (q != '\'') return body
  return body.replace(Regex("\\\\(.)")) {
    when (val c = it.groupValues[1]) {
      "n" -> "\n"
      "t" -> "\t"
      "0" -> "\u0000"
      else -> c
    }
  }
}

object SqlImplUtil {
  /** Its children, in order. */
  @JvmStatic
  fun childrenIt(e: PsiElement?): JBIterable<PsiElement> = JBIterable.generate(e?.firstChild) { it.nextSibling }

  /** Whether it is a routine's body of procedural code parsed between its quotes (PostgreSQL's `$$ ... $$`). */
  @JvmStatic
  fun isBodyLazyBlock(e: PsiElement?): Boolean = e?.node?.elementType === SqlCompositeElementTypes.SQL_LAZY_BODY_BLOCK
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

/** BEGIN ... END and the statements in it. */
class SqlBlockStatementImpl : SqlStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT)

/** The column aliases of a derived table; the parser of this part builds none. */
class SqlColumnAliasListImpl(type: IElementType) : CompositePsiElement(type)
