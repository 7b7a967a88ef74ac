/*
 * Tree nodes for SQL definitions that also act as database-model objects, so CREATE statements,
 * columns, constraints, indexes, routines, parameters and triggers answer PsiObject and Das
 * queries. Each getter reads its answer from the node's own children by element type, so every
 * call reflects the current tree. Ownership joins the two views: dasParent climbs to an enclosing
 * definition, and SqlCreateStatementImpl.getDasChildren collects from its subtree the objects of a
 * kind whose dasParent is that statement. Views differ: their columns are SqlQueryColumn wrappers
 * built from the query's select items.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.model.ArgumentDirection
import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasForeignKey
import com.intellij.database.model.DasHideableObject
import com.intellij.database.model.DasIndex
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasPositioned
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.DasTableKey
import com.intellij.database.model.DasTrigger
import com.intellij.database.model.DasTypedObject
import com.intellij.database.model.MultiRef
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PsiColumn
import com.intellij.database.model.PsiObject
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeServiceBase
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.sql.psi.SqlAlterStatement
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCompositeElementTypes.*
import com.intellij.sql.psi.SqlConstraintDefinition
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateTableStatement
import com.intellij.sql.psi.SqlCreateTriggerStatement
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlDdlStatement
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlGrantStatement
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlNameElement
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlTableDefinition
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.util.containers.JBIterable

/** The definition of a database object in SQL text; the object is named by its first name node, its comment by its COMMENT. */
abstract class SqlDefinitionElement(type: IElementType, final override val kind: ObjectKind) : CompositePsiElement(type), PsiObject, SqlElement {
  /**
   * Takes the first direct child that is a name node; with none, the name is the empty string.
   */
  override val name: String
    get() = children.firstNotNullOfOrNull { (it as? SqlNameElement)?.name } ?: ""

  /**
   * The search is strict, so a node is never its own parent; a column's parent is its CREATE TABLE
   * statement, because that statement is itself a PsiObject.
   */
  override val dasParent: DasObject?
    get() = PsiTreeUtil.getParentOfType(this, PsiObject::class.java, true)

  /**
   * Null when no child is a COMMENT clause.
   */
  override val comment: String?
    get() = children.firstNotNullOfOrNull { (it as? SqlCommentClauseImpl)?.getComment() }

  /**
   * Looks only at direct children and returns the first of that type, or null.
   */
  protected fun child(type: IElementType): PsiElement? = findChildByType(type)?.psi
}

/** The names of the columns in a column list. */
private fun columnNames(list: PsiElement?): List<String> = list?.children?.mapNotNull { (it as? SqlReferenceExpression)?.name } ?: emptyList()

/** The position of [e] among the definitions like it in its parent, from 1. */
private inline fun <reified T> positionOf(e: PsiElement): Short = ((e.parent?.children?.filter { it is T }?.indexOf(e) ?: 0) + 1).toShort()

/**
 * A column in CREATE TABLE; its kind COLUMN is what lets the table's getDasChildren(COLUMN) find
 * it.
 */
class SqlColumnDefinitionImpl : SqlDefinitionElement(SQL_COLUMN_DEFINITION, ObjectKind.COLUMN), SqlColumnDefinition, DasTypedObject,
                                DasPositioned, DasHideableObject {
  // With no type written, the type is UNKNOWN rather than null.
  override fun getDasType(): DasType = children.firstNotNullOfOrNull { it as? SqlTypeElement }?.dasType ?: DasTypeServiceBase.UNKNOWN

  // Gives the DEFAULT's expression text as written; for `x INT DEFAULT 0` it is "0", and it is
  // null with no DEFAULT.
  override fun getDefault(): String? =
    (child(SQL_DEFAULT_CONSTRAINT_DEFINITION) as SqlConstraintDefinition?)?.getConstraintParameter(SqlConstraintDefinition.EXPRESSION)?.text

  /** NOT NULL, unless a NULL after it says otherwise. */
  override fun isNotNull(): Boolean =
    children.lastOrNull { it.elementType == SQL_NOT_NULL_CONSTRAINT_DEFINITION || it.elementType == SQL_NULLABLE_CONSTRAINT_DEFINITION }
      ?.elementType == SQL_NOT_NULL_CONSTRAINT_DEFINITION

  // Counts only column definitions among the siblings; with children [a, constraint, b], column b
  // is at position 2.
  override fun getPosition(): Short = positionOf<SqlColumnDefinition>(this)

  /** INVISIBLE (MariaDB). */
  override fun isHidden(): Boolean = children.any { it.elementType == SqlKeywordTokenType.of("INVISIBLE") }
}

/**
 * A constraint of a column or a table. A key's columns are its column list, or the column it is written in; a MySQL
 * primary key is always named PRIMARY.
 */
open class SqlConstraintDefinitionImpl(type: IElementType) : SqlDefinitionElement(type, constraintKind(type)), SqlConstraintDefinition, DasTableKey {
  /**
   * Requires a SqlFile whose dialect reports MySQL; in any other file or dialect the first name
   * node names the key.
   */
  override val name: String
    get() = if (isPrimary() && (containingFile as? SqlFile)?.sqlLanguage?.dbms?.isMysql == true) "PRIMARY" else super.name

  /** A table's constraint belongs to the table, also when it is written in a column. */
  override val dasParent: DasObject?
    get() = PsiTreeUtil.getParentOfType(this, SqlTableDefinition::class.java, true)

  /**
   * Keys, foreign keys and CHECK all map to OTHER; only the three column-level kinds get their own
   * value.
   */
  override fun getConstraintType(): SqlConstraintDefinition.Type = when (elementType) {
    SQL_NOT_NULL_CONSTRAINT_DEFINITION -> SqlConstraintDefinition.Type.NOT_NULL
    SQL_NULLABLE_CONSTRAINT_DEFINITION -> SqlConstraintDefinition.Type.NULLABLE
    SQL_DEFAULT_CONSTRAINT_DEFINITION -> SqlConstraintDefinition.Type.DEFAULT
    else -> SqlConstraintDefinition.Type.OTHER
  }

  /**
   * EXPRESSION is the only key read; it gives the first expression child, such as a DEFAULT's
   * value or a CHECK's condition. Any other key gives null.
   */
  override fun getConstraintParameter(key: String): PsiElement? =
    if (key == SqlConstraintDefinition.EXPRESSION) children.firstOrNull { it is SqlExpression } else null

  override fun isPrimary(): Boolean = elementType == SQL_PRIMARY_KEY_DEFINITION

  /**
   * Uses the constraint's own column list; with none, it uses the enclosing column's name, so `id
   * INT PRIMARY KEY` gives [id]. With neither, the list is empty.
   */
  override fun getColumnsRef(): MultiRef<out DasTypedObject> = MultiRef {
    child(SQL_TABLE_COLUMNS_LIST)?.let { columnNames(it) } ?: listOfNotNull((parent as? SqlColumnDefinition)?.name)
  }
}

/**
 * Sets the kind a constraint is built with; NOT NULL, NULL and DEFAULT get NONE, so a table's
 * getDasChildren for KEY, FOREIGN_KEY or CHECK never returns them.
 */
private fun constraintKind(type: IElementType) = when (type) {
  SQL_PRIMARY_KEY_DEFINITION, SQL_UNIQUE_CONSTRAINT_DEFINITION -> ObjectKind.KEY
  SQL_FOREIGN_KEY_DEFINITION -> ObjectKind.FOREIGN_KEY
  SQL_CHECK_CONSTRAINT_DEFINITION -> ObjectKind.CHECK
  else -> ObjectKind.NONE
}

/** A foreign key: its REFERENCES clause names the table and columns it refers to, and what a change does. */
class SqlForeignKeyDefinitionImpl : SqlConstraintDefinitionImpl(SQL_FOREIGN_KEY_DEFINITION), DasForeignKey {
  /**
   * Found again on each access, not kept.
   */
  private val references: PsiElement?
    get() = child(SQL_FOREIGN_KEY_REFERENCES_CLAUSE)

  /**
   * The first reference in the REFERENCES clause is the target table, e.g. db.t in `REFERENCES
   * db.t (a)`.
   */
  fun getRefTableReference(): SqlReferenceExpression? = references?.children?.firstNotNullOfOrNull { it as? SqlReferenceExpression }

  /**
   * The qualifier's name, so `db.t` gives "db"; an unqualified table gives null.
   */
  override fun getRefTableSchema(): String? = (getRefTableReference()?.qualifierExpression as? SqlReferenceExpression)?.name

  override fun getRefTableName(): String? = getRefTableReference()?.name

  /**
   * Reads the column list inside the REFERENCES clause, while getColumnsRef reads the key's own
   * columns.
   */
  override fun getRefColumns(): MultiRef<out DasTypedObject> =
    MultiRef { columnNames(references?.children?.firstOrNull { it.elementType == SQL_TABLE_COLUMNS_LIST }) }

  override fun getDeleteRule(): DasForeignKey.RuleAction? = rule(SqlTokens.SQL_DELETE)

  override fun getUpdateRule(): DasForeignKey.RuleAction? = rule(SqlTokens.SQL_UPDATE)

  /**
   * The clause is not read for deferrability, so this is always null.
   */
  override fun getDeferrability(): DasForeignKey.Deferrability? = null

  /** `ON DELETE CASCADE`, `ON UPDATE SET NULL`... */
  private fun rule(event: IElementType): DasForeignKey.RuleAction? {
    // Drops whitespace and comments from each cascade option, then takes the first whose second
    // word is the event, so `ON DELETE SET NULL` gives [ON, DELETE, SET, NULL]. With no such
    // option the rule is null.
    val words = references?.children.orEmpty().filter { it.elementType == SQL_FOREIGN_KEY_CASCADE_OPTION }
      .map { o -> o.children.filter { it !is PsiWhiteSpace && it !is PsiComment } }
      .firstOrNull { it.getOrNull(1)?.elementType == event } ?: return null
    // The words after ON and the event are joined with underscores: SET NULL becomes "SET_NULL".
    val action = words.drop(2).joinToString("_") { it.text.uppercase() }
    // Null when no RuleAction constant has that name.
    return DasForeignKey.RuleAction.entries.firstOrNull { it.name == action }
  }
}

/** An index, `KEY name (columns)` in a table or CREATE INDEX. */
open class SqlIndexDefinitionImpl(type: IElementType) : SqlDefinitionElement(type, ObjectKind.INDEX), DasIndex {
  /**
   * An index inside a table definition belongs to that table; with no enclosing table definition
   * the parent is null.
   */
  override val dasParent: DasObject?
    get() = PsiTreeUtil.getParentOfType(this, SqlTableDefinition::class.java, true)

  private val columns: PsiElement?
    get() = child(SQL_TABLE_COLUMNS_LIST)

  /**
   * Only a UNIQUE keyword that is a direct child counts.
   */
  override fun isUnique(): Boolean = child(SqlCommonKeywords.SQL_UNIQUE) != null

  override fun getColumnsRef(): MultiRef<out DasTypedObject> = MultiRef { columnNames(columns) }

  /** DESC when it follows the column in the list. */
  override fun getColumnAttrsByName(columnName: String): Set<DasIndex.ColumnAttr> {
    // Matches the name exactly, case included; a column not in the list has no attributes.
    val column = columns?.children?.firstOrNull { (it as? SqlReferenceExpression)?.name == columnName } ?: return emptySet()
    // Scans the siblings after the column up to the next comma or the list's end, so in `(a, b
    // DESC)` only b is DESC.
    val desc = generateSequence(column.nextSibling) { it.nextSibling }.takeWhile { it.elementType != SqlTokens.SQL_COMMA }
      .any { it.elementType == SqlTokens.SQL_DESC }
    return if (desc) setOf(DasIndex.ColumnAttr.DESC) else emptySet()
  }
}

/**
 * A CREATE INDEX is an index and a statement at once; it owns no child objects.
 */
class SqlCreateIndexStatementImpl : SqlIndexDefinitionImpl(SQL_CREATE_INDEX_STATEMENT), SqlCreateStatement, SqlDdlStatement {
  /** The table the index is on. */
  val tableReference: SqlReferenceExpression?
    get() = child(SQL_TABLE_REFERENCE) as SqlReferenceExpression?

  override fun getDasChildren(kind: ObjectKind): List<DasObject> = emptyList()
}

/** A CREATE statement; its children of a kind are the definitions in it that belong to it. */
open class SqlCreateStatementImpl(type: IElementType, kind: ObjectKind) : SqlDefinitionElement(type, kind), SqlCreateStatement, SqlDdlStatement {
  /**
   * Walks the whole subtree but keeps only objects of the kind whose dasParent is this very node;
   * objects of nested statements are left out. A key written inside a column is kept, because a
   * constraint's dasParent is its table.
   */
  override fun getDasChildren(kind: ObjectKind): List<DasObject> =
    SyntaxTraverser.psiTraverser(this).filter(PsiObject::class.java)
      .filter { it.kind == kind && it.dasParent === this }.toList()
}

class SqlCreateTableStatementImpl : SqlCreateStatementImpl(SQL_CREATE_TABLE_STATEMENT, ObjectKind.TABLE), SqlCreateTableStatement {
  /**
   * The table's columns, narrowed to column definitions.
   */
  fun getColumnDetails(): List<SqlColumnDefinition> = getDasChildren(ObjectKind.COLUMN).filterIsInstance<SqlColumnDefinition>()

  /**
   * The query of CREATE TABLE ... AS; null without an AS clause.
   */
  override fun getQueryExpression(): PsiElement? = child(SQL_AS_QUERY_CLAUSE)?.children?.firstOrNull { it is SqlExpression }
}

/** A view; its columns are its query's select items. */
class SqlCreateViewStatementImpl : SqlCreateStatementImpl(SQL_CREATE_VIEW_STATEMENT, ObjectKind.VIEW), SqlCreateViewStatement {
  override fun getQueryExpression(): PsiElement? = child(SQL_AS_QUERY_CLAUSE)?.children?.firstOrNull { it is SqlExpression }

  /**
   * Views report only columns, taken from the first SELECT clause the traverser meets in the
   * query; `SELECT a, b AS c FROM t` gives a at 1 and c at 2.
   */
  override fun getDasChildren(kind: ObjectKind): List<DasObject> {
    if (kind != ObjectKind.COLUMN) return emptyList()
    val select = SyntaxTraverser.psiTraverser(getQueryExpression() ?: return emptyList())
      .firstOrNull { it.elementType == SQL_SELECT_CLAUSE } ?: return emptyList()
    val items = select.children.filter { it is SqlExpression }
    // New wrappers are built on each call, with positions counted from 1.
    return items.mapIndexed { i, item -> SqlQueryColumn(item, this, (i + 1).toShort()) }
  }
}

/** A column of a view's query: a select item, named by its alias or by the column it reads. */
class SqlQueryColumn(private val item: PsiElement, override val dasParent: DasObject, private val position: Short) :
  PsiColumn, DasPositioned, PsiElement by item {
  /**
   * The alias first, then the referenced name, then the item's whole text, so `a + 1` is named "a
   * + 1".
   */
  override val name: String
    get() = (item as? SqlAsExpressionImpl)?.alias ?: (item as? SqlReferenceExpression)?.name ?: item.text
  override val kind: ObjectKind
    get() = ObjectKind.COLUMN

  /**
   * Every other PsiElement call is delegated to the select item; navigation also lands on the
   * item.
   */
  override fun getNavigationElement(): PsiElement = item

  override fun getPosition(): Short = position
}

/** A MySQL function or procedure; its body is the statement after its characteristics. */
class SqlCreateProcedureStatementImpl(type: IElementType) : SqlCreateStatementImpl(type, ObjectKind.ROUTINE), SqlCreateProcedureStatement, DasRoutine {
  /**
   * Any element type other than CREATE FUNCTION counts as a procedure.
   */
  override val routineKind: DasRoutine.Kind
    get() = if (elementType == SQL_CREATE_FUNCTION_STATEMENT) DasRoutine.Kind.FUNCTION else DasRoutine.Kind.PROCEDURE

  /**
   * Only parameter definitions in the parameter list; empty when the list is missing.
   */
  override fun getArguments(): List<DasObject> = child(SQL_PARAMETER_LIST)?.children?.filterIsInstance<SqlParameterDefinitionImpl>() ?: emptyList()

  /**
   * The body is just the last statement child: one element, or none.
   */
  override fun getBody(): JBIterable<PsiElement> = JBIterable.from(listOfNotNull(children.lastOrNull { it is SqlStatement }))

  /** The type RETURNS gives. */
  val returnType: SqlTypeElement?
    get() = child(SQL_RETURNS_CLAUSE)?.children?.firstNotNullOfOrNull { it as? SqlTypeElement }
}

class SqlParameterDefinitionImpl : SqlDefinitionElement(SQL_PARAMETER_DEFINITION, ObjectKind.ARGUMENT), DasArgument, DasPositioned {
  /**
   * Compares the first child's text with the direction names, ignoring case; `OUT x INT` gives
   * OUT, and when no direction matches it is IN.
   */
  override fun getArgumentDirection(): ArgumentDirection =
    ArgumentDirection.entries.firstOrNull { it.name.equals(firstChild?.text, ignoreCase = true) } ?: ArgumentDirection.IN

  override fun getDasType(): DasType = children.firstNotNullOfOrNull { it as? SqlTypeElement }?.dasType ?: DasTypeServiceBase.UNKNOWN

  /**
   * Parameters here never carry a default, so this is always null, and isNotNull below is always
   * false.
   */
  override fun getDefault(): String? = null

  override fun isNotNull(): Boolean = false

  /**
   * Counts among the parameter definitions in the same list, from 1.
   */
  override fun getPosition(): Short = positionOf<SqlParameterDefinitionImpl>(this)
}

/** A trigger: the table it is ON, when and on what change it fires. */
class SqlCreateTriggerStatementImpl : SqlCreateStatementImpl(SQL_CREATE_TRIGGER_STATEMENT, ObjectKind.TRIGGER), SqlCreateTriggerStatement,
                                      DasTrigger {
  /**
   * Each child of the event clause whose text names a TrigEvent, ignoring case; others are
   * skipped. Empty when the clause is missing.
   */
  override val events: Set<TrigEvent>
    get() = child(SQL_TRIGGER_EVENT_CLAUSE)?.children?.mapNotNull { e -> TrigEvent.entries.firstOrNull { it.name.equals(e.text, true) } }?.toSet()
            ?: emptySet()
  /**
   * The whole time clause's text must equal a TrigTurn name, ignoring case; otherwise null.
   */
  override val turn: TrigTurn?
    get() = child(SQL_TRIGGER_TIME_CLAUSE)?.let { c -> TrigTurn.entries.firstOrNull { it.name.equals(c.text, true) } }
  /** MySQL triggers fire on every row: no condition. */
  override val condition: String?
    get() = null

  /**
   * The first reference in the ON clause is the trigger's table.
   */
  val tableReference: SqlReferenceExpression?
    get() = child(SQL_ON_TARGET_CLAUSE)?.children?.firstNotNullOfOrNull { it as? SqlReferenceExpression }
}

class SqlCreateSequenceStatementImpl : SqlCreateStatementImpl(SQL_CREATE_SEQUENCE_STATEMENT, ObjectKind.SEQUENCE)

/** CREATE TYPE name AS type: a type under another name. */
class SqlCreateTypeStatementImpl : SqlCreateStatementImpl(SQL_CREATE_TYPE_STATEMENT, ObjectKind.UNKNOWN_OBJECT) {
  /**
   * The first type child is the type being renamed.
   */
  fun getAliasedTypeElement(): SqlTypeElement? = children.firstNotNullOfOrNull { it as? SqlTypeElement }
}

class SqlAlterTableStatementImpl : SqlDdlStatementImpl(SQL_ALTER_TABLE_STATEMENT), SqlAlterStatement {
  /**
   * The first reference child is the table being altered.
   */
  override fun getAlterTargetReference(): SqlReferenceExpression? = children.firstNotNullOfOrNull { it as? SqlReferenceExpression }

  val alterInstructions: List<PsiElement>
    get() = children.filter { it.elementType == SQL_ALTER_INSTRUCTION }
}

/** COMMENT ON: it changes the object it names. */
class SqlCommentStatementImpl : SqlStatementImpl(SQL_COMMENT_STATEMENT), SqlAlterStatement {
  /**
   * The first reference child is the object the comment is put on.
   */
  override fun getAlterTargetReference(): SqlReferenceExpression? = children.firstNotNullOfOrNull { it as? SqlReferenceExpression }
}

class SqlGrantStatementImpl : SqlStatementImpl(SQL_GRANT_STATEMENT), SqlGrantStatement
