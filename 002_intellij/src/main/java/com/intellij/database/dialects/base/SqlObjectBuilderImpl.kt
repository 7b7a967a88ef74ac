/*
 * Fills model elements of the BasicMod* family from parsed SQL definitions that are also DasObject
 * instances, and reads names, types, columns, keys, sequences, views, routines and triggers out of
 * the PSI tree. The object-based build() picks a build* method by the kind of model object. In
 * this class every build* method first calls buildBasicElement to fill the shared facets (named,
 * arranged, typed, columniation, hideable) and then sets its own fields. When
 * context.isStubBuilder is set, many fields are left alone. finalize is meant to run after build,
 * so that column names gathered from the source can be matched to the spelling used by the owning
 * table. The PSI helpers at the end find clause text, body ranges and names for subclasses.
 */
package com.intellij.database.dialects.base

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.model.ArgumentDirection
import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasConstraint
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
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.SqlObjectBuilder
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicHideableObject
import com.intellij.database.model.basic.BasicHierarchicalObject
import com.intellij.database.model.basic.BasicModArgument
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModColumniation
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModForeignKey
import com.intellij.database.model.basic.BasicModHideableObject
import com.intellij.database.model.basic.BasicModIndex
import com.intellij.database.model.basic.BasicModKey
import com.intellij.database.model.basic.BasicModLikeCheck
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModNamespace
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModSequence
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModSynonym
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.basic.BasicModTableOrViewColumn
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.basic.BasicModView
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicSequence
import com.intellij.database.model.basic.BasicView
import com.intellij.database.model.families.NamingFamily
import com.intellij.database.model.properties.references.BasicReference
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.properties.references.BasicNameReference
import com.intellij.database.model.properties.references.BasicParentReference
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.types.DasType
import com.intellij.database.types.DasTypeServiceBase
import com.intellij.database.types.remapAgainst
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.PsiUtilCore
import com.intellij.sql.psi.SqlAlterStatement
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlColumnAliasDefinition
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlConstraintDefinition
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateTriggerStatement
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlIdentifierKeywordTokenType
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlNameElement
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlRoutineDefinition
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlSynonymDefinition
import com.intellij.sql.psi.SqlTableDefinition
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.sql.psi.SqlWhereClause
import com.intellij.sql.psi.impl.SqlCommentClauseImpl
import com.intellij.sql.psi.impl.SqlCommentStatementImpl
import com.intellij.sql.psi.impl.SqlCreateSequenceStatementImpl
import com.intellij.sql.psi.impl.SqlCreateTableStatementImpl
import com.intellij.sql.psi.impl.SqlCreateTypeStatementImpl
import com.intellij.sql.psi.impl.SqlFileImpl
import com.intellij.sql.psi.impl.SqlForeignKeyDefinitionImpl
import com.intellij.sql.psi.impl.SqlImplUtil
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl
import com.intellij.sql.psi.impl.SqlStringLiteralExpressionImpl
import com.intellij.sql.psi.stubs.SqlDefinitionStub
import com.intellij.sql.psi.stubs.SqlStubbedElement
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.TreeTraversal

import java.math.BigInteger

/**
 * Dialect subclasses change behaviour by overriding the open build* methods, the sequence default
 * hooks and the body-range hooks; the base versions use only generic Das* and Sql* interfaces.
 */
abstract class SqlObjectBuilderImpl : SqlObjectBuilder {
  /**
   * Handles statements that change an object defined elsewhere. For ALTER, the object comes from
   * the ALTER target reference; for any other source, the source itself is used when it is a
   * DasObject. Without a ResolvingContext, or when nothing resolves, the method returns without
   * doing anything.
   */
  override fun build(source: SqlElement, context: SqlObjectBuilder.Context) {
    val obj = when (source) {
      is SqlAlterStatement -> resolve(context, source.alterTargetReference)
      is DasObject -> resolve(context, source)
      else -> null
    } ?: return

    buildStatement(obj, source, context)
  }

  /**
   * Only comments are handled here. A COMMENT clause sets the comment of a named element. A
   * COMMENT statement calls this method again for each of its comment clauses with the same obj,
   * so when there are several clauses, the comment of the last one stays.
   */
  protected open fun buildStatement(obj: BasicModElement, source: SqlElement, context: SqlObjectBuilder.Context) {
    when {
      source is SqlCommentClauseImpl && obj is BasicModNamedElement -> obj.comment = source.getComment()
      // The element-type check limits this branch to the composite SQL_COMMENT_STATEMENT node, not
      // to every SqlCommentStatementImpl.
      source is SqlCommentStatementImpl && source.elementType == SqlCompositeElementTypes.SQL_COMMENT_STATEMENT ->
        SqlImplUtil.childrenIt(source).filter(SqlCommentClauseImpl::class.java).forEach { buildStatement(obj, it, context) }
    }
  }

  /**
   * The reference is resolved only for a ResolvingContext; in any other context the reference is
   * never touched and the result is null. An unresolved symbol or one without a dasObject also
   * gives null.
   */
  protected fun resolve(context: SqlObjectBuilder.Context, reference: SqlReferenceExpression?): BasicModElement? {
    val obj = when {
      context !is SqlObjectBuilder.ResolvingContext -> null
      reference != null -> reference.resolveSymbol()?.dasObject
      else -> null
    }
    return resolve(context, obj)
  }

  protected fun resolve(context: SqlObjectBuilder.Context, obj: DasObject?): BasicModElement? =
    if (obj != null && context is SqlObjectBuilder.ResolvingContext) {
      context.resolve(obj)
    } else {
      null
    }

  /**
   * The first branch that matches wins. The foreign-key, index and key paths each also call
   * finalizeColumniation, so a matched object never needs the last branch as well.
   */
  override fun finalize(obj: BasicModElement) {
    when (obj) {
      is BasicModForeignKey -> finalizeForeignKey(obj)
      is BasicModIndex -> finalizeIndex(obj)
      is BasicModKey -> finalizeKey(obj)
      is BasicModColumniation -> finalizeColumniation(obj)
    }
  }

  override fun materializeInlineReferences(obj: BasicHierarchicalObject) {
  }

  /**
   * The base version ignores path and def and returns the content range of the whole text.
   */
  override fun getCompactDefinition(path: ObjectPath, text: CompositeText, def: PsiObject?): TextRange? {
    return text.contentRange
  }

  /**
   * Column names are aligned first. Then the DESC column set is aligned to the table's spelling
   * too. The step is skipped when the index has no likeTable. An empty set is left as it is and is
   * not replaced by a new empty set.
   */
  protected open fun finalizeIndex(obj: BasicModIndex) {
    finalizeColumniation(obj)
    val table = obj.likeTable ?: return
    if (obj.reverseColNames.isNotEmpty())
      obj.reverseColNames = normalizeNames(obj.reverseColNames, table.columns)
  }

  /**
   * Three cases. If a key reference is already set, it is swapped for the table key whose column
   * list equals refColNames exactly, with no case folding; if there is no such key, the reference
   * is kept. If no referenced columns are given, the primary key is used, e.g. PK(id) gives
   * refColNames [id]; with no primary key, the reference is built from a null name and refColNames
   * stays empty. In every other case the names are matched and looked up as described below.
   * Nothing happens when the referenced table is unknown.
   */
  protected open fun finalizeForeignKey(obj: BasicModForeignKey) {
    finalizeColumniation(obj)
    val refTable = obj.refTable ?: return
    val refCols = obj.refColNames
    when {
      obj.refKeyRef != null -> {
        refTable.keys.find { it.colNames == refCols }?.let { obj.refKeyRef = BasicNameReference.create(it) }
      }
      refCols.isEmpty() -> {
        val key: com.intellij.database.model.basic.BasicKey? = refTable.getPrimaryKey()
        obj.refKeyRef = BasicNameReference.create(key?.name)
        if (key != null) {
          obj.refColNames = key.colNames
        }
      }
      else -> {
        // Names are aligned to the target table's spelling by case-insensitive match, and the key
        // is looked up with the aligned names, so a case-only difference still finds it.
        obj.refColNames = normalizeNames(refCols, refTable.columns)
        obj.refKeyRef = BasicNameReference.create(refTable.keys.find { it.colNames == obj.refColNames }?.name)
      }
    }
  }

  protected open fun finalizeKey(obj: BasicModKey) {
    finalizeColumniation(obj)
  }

  /**
   * Example: colNames [ID, name] on a table with columns id and Name gives [id, Name]. Names with
   * no matching column keep their original spelling. Nothing changes when the object has no
   * likeTable.
   */
  protected open fun finalizeColumniation(obj: BasicModColumniation) {
    val columns = obj.likeTable?.columns ?: return
    obj.colNames = normalizeNames(obj.colNames, columns)
  }

  private fun normalizeNames(list: List<String>, columns: NamingFamily<*>): List<String> =
    normalizeNames(list, ArrayList(), columns)

  private fun normalizeNames(set: Set<String>, columns: NamingFamily<*>): Set<String> =
    normalizeNames(set, LinkedHashSet(), columns)

  /**
   * Each item is replaced by the name of the first column that matches it ignoring case, or kept
   * as written if no column matches. Insertion order is kept. When res is a set, items that differ
   * only by case fold together, e.g. {a, A} with a column named a gives {a}.
   */
  private fun <C: MutableCollection<String>> normalizeNames(items: Collection<String>, res: C, columns: NamingFamily<*>): C {
    for (c in items) {
      val column = columns.find { it: BasicNamedElement -> it.name.equals(c, ignoreCase = true) } as BasicNamedElement?
      res.add(column?.name ?: c)
    }
    return res
  }

  /**
   * The order of the branches decides the result for objects that implement several of these
   * interfaces, because the first match wins. A table-or-view column takes the view path only when
   * its parent is a BasicView; otherwise it gets only the generic facets.
   */
  override fun build(obj: BasicModElement, source: DasObject, context: SqlObjectBuilder.Context) = when (obj) {
    is BasicModNamespace -> buildNamespace(obj, source, context)
    is BasicModArgument -> buildArgument(obj, source, context)
    is BasicModForeignKey -> buildForeignKey(obj, source, context)
    is BasicModIndex -> buildIndex(obj, source, context)
    is BasicModKey -> buildKey(obj, source, context)
    is BasicModRoutine -> buildRoutine(obj, source, context)
    is BasicModTrigger -> buildTrigger(obj, source, context)
    is BasicModLikeCheck -> buildCheck(obj, source, context)
    is BasicModView -> buildView(obj, source, context)
    is BasicModSynonym -> buildSynonym(obj, source, context)
    is BasicModSequence -> buildSequence(obj, source, context)
    is BasicModTableOrViewColumn -> if (obj.parent is BasicView) buildViewColumn(obj, source, context) else buildBasicElement(obj, source, context)
    is BasicModTable -> buildTable(obj, source, context)
    else -> buildBasicElement(obj, source, context)
  }

  /**
   * Inline column constraints in CREATE TABLE are applied after the generic facets. This way NULL,
   * NOT NULL and DEFAULT written on a column replace the notNull and defaultExpression that
   * buildTyped set. Constraints are applied in source order, so if a column has both NULL and NOT
   * NULL, the later one wins. Stub builds and other sources are skipped.
   */
  protected fun buildTable(obj: BasicModTable, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    if (context.isStubBuilder || source !is SqlCreateTableStatementImpl) return
    for (columnDetail in source.getColumnDetails()) {
      // The lookup is lazy, so a column is fetched only if it has at least one constraint, and
      // only once per column. A name with no matching column gives null, and its constraints are
      // then ignored.
      val column = lazy { obj.columns.get(columnDetail.name) as BasicModTableOrViewColumn? }
      for (constraint in SqlImplUtil.childrenIt(columnDetail).filter(SqlConstraintDefinition::class.java)) {
        when (constraint.constraintType) {
          SqlConstraintDefinition.Type.NULLABLE -> column.value?.notNull = false
          SqlConstraintDefinition.Type.NOT_NULL -> column.value?.notNull = true
          SqlConstraintDefinition.Type.DEFAULT -> {
            val backingValue = column.value
            if (backingValue != null) {
              // A DEFAULT constraint without an expression parameter sets defaultExpression to
              // null.
              val expression = constraint.getConstraintParameter(SqlConstraintDefinition.EXPRESSION) as SqlExpression?
              backingValue.defaultExpression = expression?.text
            }
          }
          else -> {}
        }
      }
    }
  }

  /**
   * The view column gets the generic facets, and then nameSurrogate is overwritten: it is false
   * only when the source is a PsiColumn whose navigation element is a column alias definition.
   * This happens even in stub builds, where buildNamedElement returns before setting
   * nameSurrogate.
   */
  private fun buildViewColumn(obj: BasicModTableOrViewColumn, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    obj.nameSurrogate = source !is PsiColumn || source.navigationElement !is SqlColumnAliasDefinition
  }

  /**
   * The facet checks are independent, so one object can receive several of them. They run in a
   * fixed order: name, position, type, columns, hidden flag.
   */
  protected open fun buildBasicElement(obj: BasicModElement, source: DasObject, context: SqlObjectBuilder.Context) {
    if (obj is BasicModNamedElement) buildNamedElement(obj, source, context)
    if (obj is BasicModArrangedElement) buildArranged(obj, source, context)
    if (obj is BasicModTypedElement) buildTyped(obj, source, context)
    if (obj is BasicModColumniation) buildColumniation(obj, source, context)
    if (obj is BasicModHideableObject) buildHideable(obj, source, context)
  }

  protected open fun buildView(obj: BasicModView, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    buildViewSource(obj, source, context)
  }

  /**
   * Only a SqlSynonymDefinition provides a target. Any other source sets targetObjectRef to null,
   * and so does a target reference that asBasic cannot convert.
   */
  protected open fun buildSynonym(obj: BasicModSynonym, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    obj.targetObjectRef =  (source as? SqlSynonymDefinition)?.targetReference?.asBasic()
  }

  /**
   * Data from a stub, or a source that is already a BasicSequence, is copied as-is, and the method
   * returns. Otherwise the values are parsed from the statement's clauses, and missing bounds and
   * start are filled by the default hooks.
   */
  protected open fun buildSequence(obj: BasicModSequence, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    val stubbed = source as? BasicSequence ?: source.stubbed<BasicSequence>()
    if (stubbed != null) {
      obj.startValue = stubbed.startValue
      obj.sequenceIdentity = stubbed.sequenceIdentity
      obj.cacheSize = stubbed.cacheSize
      obj.isCycled = stubbed.isCycled
      return
    }
    var increment: BigInteger? = null
    var minval: BigInteger? = null
    var maxval: BigInteger? = null
    var next: BigInteger? = null
    var cycle: Boolean = false
    // The cache size starts at the default of the CACHE_SIZE property, or 0 if there is none. The
    // value -1 stands for NO CACHE and also for a CACHE value that does not parse as a Long.
    var cache = (obj.metaObject.getObjectProperty(BasicModSequence.CACHE_SIZE)?.defaultValue as Long?) ?: 0L
    // Only direct children of the statement are checked. The keyword that begins a clause selects
    // the option, and the last child of the clause holds its number. A number that does not parse
    // leaves that option null, so its default is used.
    var clause = (source as? PsiElement)?.getFirstChild()
    while (clause != null) {
      val type = clause.getFirstChild()?.elementType
      when (type) {
        SqlCommonKeywords.SQL_INCREMENT -> increment = clause.getLastChild()?.text?.toBigIntegerOrNull()
        SqlCommonKeywords.SQL_MAXVALUE -> maxval = clause.getLastChild()?.text?.toBigIntegerOrNull()
        SqlCommonKeywords.SQL_MINVALUE -> minval = clause.getLastChild()?.text?.toBigIntegerOrNull()
        SqlCommonKeywords.SQL_START -> next = clause.getLastChild()?.text?.toBigIntegerOrNull()
        SqlCommonKeywords.SQL_CYCLE -> cycle = true
        SqlCommonKeywords.SQL_CACHE -> cache = clause.getLastChild()?.text?.toLongOrNull() ?: -1L

        // NO counts only when the clause ends with CACHE. Any other NO clause, such as one before
        // CYCLE, leaves cycle false.
        SqlCommonKeywords.SQL_NO -> if (clause.getLastChild()?.elementType == SqlCommonKeywords.SQL_CACHE) cache = -1L
      }
      clause = clause.getNextSibling()
    }

    // Defaults example: for an ascending sequence with no MINVALUE, MAXVALUE or START, min becomes
    // 1, max stays null and the start becomes 1. For a descending one, min stays null and max and
    // start become -1. With MINVALUE 5 and no START on an ascending sequence, the start is 5.
    val isAsc = isAscSeq(increment)
    minval = minval ?: seqMinimumDefault(isAsc)
    maxval = maxval ?: seqMaximumDefault(isAsc)
    next = next ?: seqStartDefault(isAsc, minval, maxval)
    obj.sequenceIdentity = SequenceIdentity.of(minval, next, increment, maxval)
    // startValue is read back from the identity so that both fields hold the same next value.
    obj.startValue = obj.sequenceIdentity.next
    obj.isCycled = cycle
    obj.cacheSize = cache
  }

  protected open fun isAscSeq(inc: BigInteger?) = BaseIntrospectionFunctions.isAscSequenceIncrement(inc)

  /**
   * Hook: ascending sequences default to a minimum of 1; descending ones get no lower bound.
   */
  protected open fun seqMinimumDefault(isAsc: Boolean) = if (isAsc) BigInteger.ONE else null

  /**
   * Hook: descending sequences default to a maximum of -1; ascending ones get no upper bound.
   */
  protected open fun seqMaximumDefault(isAsc: Boolean) = if (isAsc) null else BigInteger.ONE.negate()

  /**
   * Ascending sequences start at their minimum and descending ones at their maximum. If that bound
   * is null, the overridable hooks supply the value.
   */
  protected fun seqStartDefault(isAsc: Boolean, min: BigInteger?, max: BigInteger?): BigInteger? =
    if (isAsc) min ?: seqMinimumDefault(isAsc) else max ?: seqMaximumDefault(isAsc)

  /**
   * The lambda runs only when the context asks for sources, so the query text is not extracted
   * otherwise.
   */
  protected open fun buildViewSource(obj: BasicModView, source: DasObject, context: SqlObjectBuilder.Context) {
    obj.assignSources(context) {
      getViewQuery(source, CompositeText.Kind.ORIGINAL_TEXT)
    }
  }

  /**
   * If a query expression was parsed, the definition's own text already holds it. Otherwise the
   * result runs from the statement's start to whichever ends later: the statement, or the text
   * found after it by getViewQueryRange. The result is null when there is no range or no file
   * text.
   */
  fun SqlTableDefinition.wholeStatement(): String? {
    if (queryExpression != null) {
      return text
    }
    val range = getViewQueryRange(this) ?: return null
    val file = containingFile ?: return null
    val fileText = file.node?.chars ?: return null
    return fileText.subSequence(startOffset, maxOf(range.endOffset, endOffset)).toString()
  }

  /**
   * Same idea for routines: when the parsed body is empty, the text is cut from the file, from
   * getRoutineStart to the later of the routine's end and the end of the unparsed text after it.
   */
  fun SqlRoutineDefinition.wholeStatement(): String? {
    if (body.isEmpty) {
      val range = getRoutineBodyRange(this) ?: return null
      val file = containingFile ?: return null
      val fileText = file.node?.chars ?: return null
      return fileText.subSequence(getRoutineStart(this), maxOf(range.endOffset, endOffset)).toString()
    }
    return text
  }

  /**
   * Hook for the offset where wholeStatement begins the text of a routine whose body is not
   * parsed; the default is the element's own start.
   */
  protected open fun getRoutineStart(routine: SqlRoutineDefinition) = routine.startOffset

  /**
   * src is evaluated only when the context is a ContextWithSource that reports withSource().
   * Otherwise nothing is written and the lambda never runs.
   */
  protected fun BasicModSourceAware.assignSources(context: SqlObjectBuilder.Context, src:  () -> CompositeText?) {
    if (context is SqlObjectBuilder.ContextWithSource && context.withSource()) {
      context.writeSource(this, src())
    }
  }

  protected fun getViewQuery(source: DasObject, kind: CompositeText.Kind): SimpleCompositeText? =
    getViewQueryRange(source as? PsiObject)?.let { asCompositeText(it, source, kind) }

  /**
   * The text is cut from the whole file's characters, not from the element's text. This lets
   * ranges that reach past the element, like those from extractSomethingAfter, work. The result is
   * null when the source is not in a file.
   */
  private fun asCompositeText(
    range: TextRange,
    source: DasObject,
    kind: CompositeText.Kind
  ): SimpleCompositeText? {
    val file = (source as? PsiElement)?.containingFile ?: return null
    val fileText = file.node?.chars ?: return null
    return range.subSequence(fileText)?.toString()?.asComposite(kind)
  }

  /**
   * Only table definitions have a view query. The parsed query expression's range is used when
   * there is one; otherwise the text that follows the statement is used.
   */
  protected fun getViewQueryRange(source: PsiObject?): TextRange? {
    if (source !is SqlTableDefinition) {
      return null
    }
    val queryRange = (source.queryExpression)?.textRange
    return queryRange ?: extractSomethingAfter(source as? SqlStatement)
  }

  /**
   * The body is the first direct child that is a statement. When there is none, the text after the
   * trigger statement is used.
   */
  protected fun getTriggerBodyRange(source: PsiObject?): TextRange? {
    if (source !is SqlCreateTriggerStatement) {
      return null
    }
    val body = findChild(source) { it is SqlStatement }
    return body?.textRange ?: extractSomethingAfter(source)
  }

  protected fun getRoutineBody(source: DasObject, kind: CompositeText.Kind): SimpleCompositeText? {
    val range = getRoutineBodyRange(source as? PsiObject)
    return range?.let { asCompositeText(it, source, kind) }
  }

  /**
   * The body range spans all parsed body elements. An empty body gives null from unionRanges, so
   * the text after the routine is used instead.
   */
  protected open fun getRoutineBodyRange(source: PsiObject?): TextRange? {
    if (source !is SqlRoutineDefinition) {
      return null
    }
    val body = source.body
    val queryRange = body.unionRanges()
    return queryRange ?: extractSomethingAfter(source)
  }

  /**
   * Returns the statement's text from the first direct child that passes cnd up to the end of the
   * statement. The result is null for sources that are not CREATE statements, or when no child
   * passes cnd.
   */
  protected fun extractOraSource(source: DasObject, cnd: (IElementType?) -> Boolean): CompositeText? {
    val startIndex = extractOraSourceStart(source, cnd) ?: return null
    return (source as? PsiElement)?.text?.substring(startIndex)?.asComposite()
  }

  /**
   * Because the match is a direct child, startOffsetInParent is its offset within the source text,
   * and the substring in extractOraSource relies on that.
   */
  protected fun extractOraSourceStart(source: DasObject, cnd: (IElementType?) -> Boolean): Int? {
    val body = if (source is SqlCreateStatement) findChild(source) { cnd(it.elementType) } else null
    return body?.startOffsetInParent
  }

  /**
   * Example: element ranges [10,20) and [30,40) give [10,40). An empty iterable gives null.
   */
  protected fun JBIterable<out PsiElement>.unionRanges(): TextRange? {
    return fold(null as TextRange?) { r, s -> if (r == null) s.textRange else s.textRange.union(r) }
  }

  // Text following the statement up to the next statement or separator, trimmed of surrounding whitespace
  protected fun extractSomethingAfter(statement: PsiElement?): TextRange? {
    statement ?: return null
    val file = statement.containingFile ?: return null
    // If the statement's last leaf is a comment, the text starts at that comment so that the
    // comment is included.
    val hungComment = findHungComment(statement)
    val start = hungComment?.startOffset ?: statement.textRange.endOffset
    // Nothing can follow a statement that ends at the end of the file.
    if (start == file.textLength) return null

    // The text ends where the next statement begins, or at the end of the file. coerceAtLeast
    // keeps end from falling before start.
    val end = SyntaxTraverser.psiTraverser(file).onRange(TextRange.create(start + 1, file.textLength))
                .expandAndSkip { it !is SqlStatement }.firstOrNull()?.textRange?.startOffset?.coerceAtLeast(start)
              ?: file.textLength
    // The first semicolon leaf between start and end marks the end of the text, if there is one.
    val sep = SyntaxTraverser.psiTraverser(file).onRange(TextRange.create(start, end))
                .traverse(TreeTraversal.LEAVES_DFS)
                .find { it.elementType == SqlTokens.SQL_SEMICOLON }
    val queryEnd = sep?.textRange?.startOffset ?: end

    // Checks whether the last non-whitespace leaf before the semicolon, or before the end of the
    // file, is a line comment. In that case the range is later stretched to include the newline
    // that ends that comment.
    val needsNewLine = SqlTokens.LINE_COMMENT_TOKENS.contains(PsiUtilCore.getElementType((sep ?: PsiTreeUtil.getDeepestLast(file)).prevNonWS()))
    val chars = (file as SqlFileImpl).node.chars
    // Whitespace is trimmed on both sides: for "  select 1  ", b points at 's' and e is one past
    // '1'. If only whitespace is left, e <= b and the result is null.
    val b = skipSpaces(start, chars, 1)
    val e = skipSpaces(queryEnd - 1, chars, -1) + 1
    if (e <= b) return null

    // e1 is the first newline at or after e and before end; the range then ends just past it.
    // Without such a newline, the range ends at e.
    val e1 = if (needsNewLine) (e until end).firstOrNull { chars[it] == '\n' } else null
    return TextRange.create(b, e1?.plus(1) ?: e)
  }

  /**
   * Returns the statement's deepest last leaf only if it is a comment.
   */
  private fun findHungComment(statement: PsiElement) = PsiTreeUtil.getDeepestLast(statement).takeIf { it is PsiComment }

  /**
   * Moves by step while the index is inside the text and points at whitespace. The result can land
   * one place outside the text, e.g. -1 when scanning back over leading whitespace. Example: "ab
   * " from 3 with step -1 returns 1.
   */
  protected fun skipSpaces(start: Int, chars: CharSequence, step: Int): Int {
    var res = start
    while (res in 0..<chars.length && Character.isWhitespace(chars[res])) {
      res += step
    }
    return res
  }

  /**
   * Walks to earlier leaves, skipping whitespace but not comments. A null receiver returns null.
   */
  private fun PsiElement?.prevNonWS(): PsiElement? {
    if (this == null) return this
    var tmp: PsiElement? = this
    do {
      tmp = PsiTreeUtil.prevLeaf(tmp!!)
    } while (tmp != null && tmp is PsiWhiteSpace)
    return tmp
  }

  /**
   * Moves only across siblings, not into children, and skips both whitespace and comments. A null
   * receiver returns null.
   */
  fun PsiElement?.nextMeaningfulSibling(): PsiElement? {
    var tmp: PsiElement? = this
    do {
      tmp = tmp?.nextSibling
    } while (tmp != null && (tmp is PsiWhiteSpace || tmp is PsiComment))
    return tmp
  }

  /**
   * Deferrability and cascade rules are set even in stub builds. The referenced columns and the
   * schema-qualified table reference are filled only in full builds.
   */
  protected open fun buildForeignKey(obj: BasicModForeignKey, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    obj.deferrable = buildFkIsDeferrable(source)
    obj.initiallyDeferred = buildFkIsDeferred(source)
    obj.onDelete = buildFkOnDelete(source)
    obj.onUpdate = buildFkOnUpdate(source)
    if (context.isStubBuilder) return
    obj.refColNames = buildFkRefColumns(source)
    obj.refTableRef = BasicParentReference.create(buildFkRefSchemaName(source),
                                                  BasicNameReference.create(buildFkRefTableName(source)))
  }

  /**
   * `.let` is used, not `?.let`, so a missing qualifier reaches buildNameFromRef as null and the
   * schema is null. For DasForeignKey, a blank schema name becomes null.
   */
  private fun buildFkRefSchemaName(source: DasObject): String? = when (source) {
    is SqlForeignKeyDefinitionImpl -> source.getRefTableReference()?.getQualifierExpression().let {
      buildNameFromRef(it as? SqlReferenceExpression)
    }
    is DasForeignKey -> StringUtil.nullize(source.refTableSchema,true)
    else -> null
  }

  private fun buildFkRefTableName(source: DasObject): String? = when (source) {
    is SqlForeignKeyDefinitionImpl -> buildNameFromRef(source.getRefTableReference())
    is DasForeignKey -> source.refTableName
    else -> null
  }

  /**
   * Only DasForeignKey sources give referenced columns. Every other source gives an empty list.
   */
  private fun buildFkRefColumns(source: DasObject): List<String> = when (source) {
    is DasForeignKey -> collectNames(source.refColumns)
    else -> emptyList()
  }

  /**
   * Uses the name of the resolved target. If the reference does not resolve, or resolves to
   * something that is neither a DasObject nor a SqlNameElement, the name written in the reference
   * is used.
   */
  private fun buildNameFromRef(source: SqlReferenceExpression?) = source?.let { buildNameFromPsiElement(it.resolve()) ?: it.name }

  private fun buildNameFromPsiElement(source: PsiElement?): String? = when (source) {
    is DasObject -> source.name
    is SqlNameElement -> source.getName()
    else -> null
  }


  /**
   * Copies the names that iterate() yields, keeping their order.
   */
  protected fun collectNames(ref: MultiRef<out DasObject>): List<String> {
    val res = ArrayList<String>()
    val iterator = ref.iterate()
    while (iterator.hasNext()) res.add(iterator.next())
    return res
  }

  /**
   * Sources that are not foreign keys get no_action.
   */
  private fun buildFkOnDelete(source: DasObject): CascadeRule = if (source is DasForeignKey) {
    DbImplUtilCore.asCascadeRule(source.getDeleteRule())
  } else {
    CascadeRule.no_action
  }

  private fun buildFkOnUpdate(source: DasObject): CascadeRule = if (source is DasForeignKey) {
    DbImplUtilCore.asCascadeRule(source.getUpdateRule())
  } else {
    CascadeRule.no_action
  }

  /**
   * Only INITIALLY_DEFERRED counts as deferred; buildFkIsDeferrable also returns true in that
   * case.
   */
  private fun buildFkIsDeferred(source: DasObject): Boolean =
    source is DasForeignKey && source.getDeferrability() == DasForeignKey.Deferrability.INITIALLY_DEFERRED

  /**
   * Any known deferrability other than NOT_DEFERRABLE counts as deferrable. A null deferrability
   * counts as not deferrable.
   */
  private fun buildFkIsDeferrable(source: DasObject): Boolean =
    source is DasForeignKey && source.getDeferrability().let { it != null && it != DasForeignKey.Deferrability.NOT_DEFERRABLE }

  /**
   * The routine kind is set only in full builds. Sources are always offered, but assignSources
   * writes them only when the context asks for them.
   */
  protected open fun buildRoutine(obj: BasicModRoutine, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    if (!context.isStubBuilder) {
      buildRoutineKind(obj, source)
    }
    buildRoutineSources(obj, source, context)
  }

  open fun buildRoutineKind(obj: BasicModRoutine, source: DasObject) {
    obj.routineKind = extractRoutineKind(source)
  }

  protected open fun buildRoutineSources(obj: BasicModSourceAware, source: DasObject, context: SqlObjectBuilder.Context) {
    obj.assignSources(context) { getRoutineBody(source, CompositeText.Kind.ORIGINAL_TEXT) }
  }

  /**
   * Sources that are not routines get Kind.NONE.
   */
  protected fun extractRoutineKind(source: DasObject): DasRoutine.Kind = if (source is DasRoutine) {
    source.routineKind
  } else {
    DasRoutine.Kind.NONE
  }

  protected open fun buildCheck(obj: BasicModLikeCheck, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    obj.predicate = buildCheckPredicate(source)
  }

  /**
   * The predicate is the text of the constraint's EXPRESSION parameter. Other sources, or a
   * constraint without that parameter, give null.
   */
  private fun buildCheckPredicate(source: DasObject): String? = when (source) {
    is SqlConstraintDefinition -> (source.getConstraintParameter(SqlConstraintDefinition.EXPRESSION) as SqlExpression?)?.getText()
    else -> null
  }

  /**
   * Events, turn and condition come from a DasTrigger source. Any other source gives an empty set
   * and nulls.
   */
  protected open fun buildTrigger(obj: BasicModTrigger, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    obj.events = buildTriggerEvents(source)
    obj.turn = buildTriggerTurn(source)
    obj.condition = buildTriggerCondition(source)
  }

  private fun buildTriggerEvents(source: DasObject): Set<TrigEvent> = when (source) {
    is DasTrigger -> source.events
    else -> emptySet()
  }

  private fun buildTriggerTurn(source: DasObject): TrigTurn? = when (source) {
    is DasTrigger -> source.turn
    else -> null
  }

  private fun buildTriggerCondition(source: DasObject): String? = when (source) {
    is DasTrigger -> source.condition
    else -> null
  }

  /**
   * Uniqueness is always set, and DESC columns are set only in full builds. The condition is the
   * text of the expression in a WHERE clause that is a direct child of the source; without such a
   * clause it is null.
   */
  protected open fun buildIndex(obj: BasicModIndex, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    obj.unique = buildIndexUnique(source)
    if (!context.isStubBuilder) {
      obj.reverseColNames = buildIndexReverseColumns(source)
    }
    // A null or non-PSI source passes null to findChild, which returns null.
    val clause = (source as? PsiElement).let {
      findChild(it) { it is SqlWhereClause }
    } as? SqlWhereClause
    obj.condition = clause?.expression?.text
  }

  protected fun buildIndexUnique(source: DasObject): Boolean = source is DasIndex && source.isUnique

  /**
   * Keeps the index columns that have the DESC attribute. toSet keeps the order of the column
   * references.
   */
  private fun buildIndexReverseColumns(source: DasObject): Set<String> {
    return when (source) {
      is DasIndex -> source.columnsRef.names().asSequence().filter { source.getColumnAttrsByName(it).contains(DasIndex.ColumnAttr.DESC) }.toSet()
      else -> emptySet()
    }
  }

  protected open fun buildKey(obj: BasicModKey, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    if (!context.isStubBuilder) {
      obj.primary = buildKeyIsPrimary(source)
    }
  }

  /**
   * True only for a DasTableKey that reports itself as primary.
   */
  private fun buildKeyIsPrimary(source: DasObject): Boolean = source is DasTableKey && source.isPrimary()

  open protected fun buildArgument(obj: BasicModArgument, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
    obj.argumentDirection = buildArgumentDir(source)
  }

  /**
   * Sources that are not arguments default to IN.
   */
  private fun buildArgumentDir(source: DasObject): ArgumentDirection = when (source) {
    is DasArgument -> source.getArgumentDirection()
    else -> ArgumentDirection.IN
  }

  /**
   * Column names come from the column references of a constraint, or else of an index; any other
   * source gives an empty list. Nothing is set in stub builds, and finalizeColumniation later
   * aligns the spelling.
   */
  protected open fun buildColumniation(obj: BasicModColumniation, source: DasObject, context: SqlObjectBuilder.Context) {
    if (context.isStubBuilder) return
    obj.colNames = buildColumniationRefs(source)
  }

  /**
   * Stub data is preferred over the live source. The object counts as hidden only when one of the
   * two exists and reports itself hidden; otherwise it is visible.
   */
  protected open fun buildHideable(obj: BasicModHideableObject, source: DasObject, context: SqlObjectBuilder.Context) {
    val srcObject = source.stubbed<BasicHideableObject>() ?: source as? DasHideableObject
    obj.hidden = srcObject != null && srcObject.isHidden
  }

  private fun buildColumniationRefs(source: DasObject): List<String> = when {
    source is DasConstraint -> collectNames(source.columnsRef)
    source is DasIndex -> collectNames(source.columnsRef)
    else -> emptyList()
  }

  /**
   * Sources that are not positioned get position 0. In stub builds the position is left as it is.
   */
  protected open fun buildArranged(obj: BasicModArrangedElement, source: DasObject, context: SqlObjectBuilder.Context) {
    if (!context.isStubBuilder) {
      obj.position = (source as? DasPositioned)?.getPosition() ?: 0
    }
  }

  /**
   * Order: default expression, then type, then not-null. buildTable later applies inline column
   * constraints and can overwrite the default and the not-null flag set here.
   */
  protected open fun buildTyped(obj: BasicModTypedElement, source: DasObject, context: SqlObjectBuilder.Context) {
    obj.defaultExpression = buildTypedDef(source)
    buildTypedType(obj, source, context)
    buildTypedNotNull(obj, source, context)
  }

  protected open fun buildTypedNotNull(obj: BasicModTypedElement, source: DasObject, context: SqlObjectBuilder.Context) {
    obj.notNull = extractTypedNotNull(source)
  }

  protected open fun buildTypedType(obj: BasicModTypedElement, source: DasObject, context: SqlObjectBuilder.Context) {
    if (!context.isStubBuilder) {
      obj.dasType = extractType(source).remapAgainst(obj)
    }
  }

  /**
   * The checks are tried in order: the declared type of a typed object, the aliased type of CREATE
   * TYPE, the type in the AS clause of CREATE SEQUENCE. Anything else, or a missing element, gives
   * UNKNOWN.
   */
  protected open fun extractType(source: DasObject): DasType {
    if (source is DasTypedObject) {
      return source.getDasType()
    }

    if (source is SqlCreateTypeStatementImpl) {
      return source.getAliasedTypeElement()?.getDasType() ?: DasTypeServiceBase.UNKNOWN
    }

    if (source is SqlCreateSequenceStatementImpl) {
      // The AS clause is a direct child clause whose first child is the AS keyword. The type
      // element must be a direct child of that clause.
      val clause = findChild(source) { it is SqlClause && it.firstChild?.elementType == SqlCommonKeywords.SQL_AS }
      val typeElement = if (clause != null) {
        (findChild(clause) { it is SqlTypeElement }) as? SqlTypeElement
      } else {
        null
      }
      return typeElement?.getDasType() ?: DasTypeServiceBase.UNKNOWN
    }

    return DasTypeServiceBase.UNKNOWN
  }

  private fun buildTypedDef(source: DasObject): String? = (source as? DasTypedObject)?.getDefault()

  protected fun extractTypedNotNull(source : DasObject): Boolean = source is DasTypedObject && source.isNotNull

  /**
   * The comment is copied even in stub builds; the name and its flags are set only in full builds.
   * An empty name sets nameSurrogate to true. The assert fires only when JVM assertions are
   * enabled, and rejects a schema left without a name.
   */
  protected open fun buildNamedElement(obj: BasicModNamedElement, source: DasObject, context: SqlObjectBuilder.Context) {
    obj.comment = source.comment
    if (context.isStubBuilder) return
    assignName(obj, source, context)
    assert(!(obj.name.isEmpty() && obj.kind == ObjectKind.SCHEMA)) // do not allow default schema to be without name
    obj.nameQuoted = DbSqlUtilCore.isQuoted(source)
    obj.nameScripted = DbSqlUtilCore.isSqlObject(source)

    obj.nameSurrogate = obj.name.isEmpty()
  }

  /**
   * Hook for the name; the base version copies the source name unchanged.
   */
  protected open fun assignName(obj: BasicModNamedElement, source: DasObject, context: SqlObjectBuilder.Context) {
    obj.name = source.name
  }

  protected open fun buildNamespace(obj: BasicModNamespace, source: DasObject, context: SqlObjectBuilder.Context) {
    buildBasicElement(obj, source, context)
  }

  /**
   * Visits only the direct children of el, in order. A null el visits nothing.
   */
  protected fun forEachChild(el: PsiElement?, action: (PsiElement) -> Unit) {
    var tmp = el?.getFirstChild()
    while (tmp != null) {
      action(tmp)
      tmp = tmp.getNextSibling()
    }
  }

  /**
   * Visits first itself and then every later sibling.
   */
  protected fun forEachSibling(first: PsiElement?, action: (PsiElement) -> Unit) {
    var tmp = first
    while (tmp != null) {
      action(tmp)
      tmp = tmp.getNextSibling()
    }
  }

  /**
   * Returns the receiver if it already is a T. Otherwise it returns the element of its green stub,
   * when that stub is a SqlDefinitionStub whose element is a T. The result is null with no stub or
   * a stub of another kind.
   */
  protected inline fun <reified T : BasicElement> DasObject.stubbed(): T? = when (this) {
    is T -> this
    is SqlStubbedElement -> this.getGreenStub().let {
      if (it is SqlDefinitionStub) {
        it.getElement() as? T
      } else {
        null
      }
    }
    else -> null
  } as T?

  protected fun DasObject.stubbedProps(): Map<String, String>? = when (this) {
    is SqlStubbedElement -> (this.getGreenStub() as? SqlDefinitionStub)?.properties
    else -> null
  }

  /**
   * Uses stub data when it exists. Otherwise a new data object is made from tgt's meta object and
   * filled by builder; tgt itself only supplies the meta object.
   */
  protected inline fun <reified T : BasicElement> DasObject.stubbedOrBuild(tgt: T, builder: (T) -> Unit): T =
    stubbed<T>() ?: (tgt.metaObject.newDataObject() as T).also(builder)


  /**
   * Looks only at direct children and returns the first one whose element type equals type.
   */
  protected fun findChild(parent: PsiElement?, type: IElementType) =
    findChild(parent) { it.elementType == type }

  @JvmName("findChildOfType")
  protected fun PsiElement.findChild(type: IElementType) = findChild(this, type)

  /**
   * Returns the first direct child that is a T, or null. It does not descend further.
   */
  protected inline fun <reified T> findChild(el: PsiElement?): T? {
    var tmp = el?.getFirstChild()
    while (tmp != null) {
      if (tmp is T) return tmp
      tmp = tmp.getNextSibling()
    }
    return null
  }

  /**
   * Direct children only, in order. The first child that passes action is returned; null when none
   * does or el is null.
   */
  protected fun findChild(el: PsiElement?, action: (PsiElement) -> Boolean): PsiElement? {
    var tmp = el?.getFirstChild()
    while (tmp != null) {
      if (action(tmp)) return tmp
      tmp = tmp.getNextSibling()
    }
    return null
  }

  protected fun findSibling(element: PsiElement?, type: IElementType): PsiElement? =
    findSibling(element) { it.elementType == type }

  protected fun findSibling(element: PsiElement?, types: TokenSet): PsiElement? =
    findSibling(element) { types.contains(it.elementType) }

  /**
   * Unlike findChild, the scan starts at element itself and moves forward through its later
   * siblings.
   */
  protected fun findSibling(element: PsiElement?, action: (PsiElement) -> Boolean): PsiElement? {
    var tmp = element
    while (tmp != null) {
      if (action(tmp)) return tmp
      tmp = tmp.getNextSibling()
    }
    return null
  }

  protected inline fun <reified T: PsiElement> findSibling(element: PsiElement?): T? {
    var tmp = element
    while (tmp != null) {
      if (tmp is T) return tmp
      tmp = tmp.getNextSibling()
    }
    return null
  }

  /**
   * Scans source and its later siblings, not its children, for the first string literal, and
   * returns its value.
   */
  protected fun findString(source: PsiElement?): String? {
    val type = SqlElementTypes.SQL_STRING_LITERAL
    val string = findSibling(source, type) as? SqlStringLiteralExpressionImpl
    return string?.getValue()
  }

  /**
   * Unlike findString, this scans the children of source. Text that is not an integer, or that is
   * outside the Int range, gives null.
   */
  protected fun findInt(source: PsiElement?): Int? {
    val type = SqlCompositeElementTypes.SQL_NUMERIC_LITERAL
    val num = findChild(source, type)
    return num?.text?.toIntOrNull()
  }

  /**
   * Reference expressions give their name and string literals their value. Keyword,
   * identifier-keyword and identifier tokens give their text as written; any other element gives
   * null.
   */
  protected fun PsiElement.extractName(): String? = when {
    this is SqlReferenceExpressionImpl -> this.name
    this is SqlStringLiteralExpressionImpl -> this.getValue()
    elementType is SqlKeywordTokenType -> text
    elementType is SqlIdentifierKeywordTokenType -> text
    elementType == SqlTokens.SQL_IDENT -> text
    else -> null
  }

  /**
   * The second argument to create matches isPlainIdentifier in asBasic: string literals pass false
   * and bare tokens pass true. A string literal with a null value gives null.
   */
  protected fun PsiElement.extractNameRef(unrestricted: Boolean = false): BasicReference? = when {
    this is SqlReferenceExpressionImpl -> this.asBasic(unrestricted)
    this is SqlStringLiteralExpressionImpl -> {
      val value = this.getValue()
      if (value != null) BasicNameReference.create(value, false, unrestricted) else null
    }
    elementType is SqlKeywordTokenType -> BasicNameReference.create(text, true, unrestricted)
    elementType is SqlIdentifierKeywordTokenType -> BasicNameReference.create(text, true, unrestricted)
    elementType == SqlTokens.SQL_IDENT -> BasicNameReference.create(text, true, unrestricted)
    else -> null
  }

  /**
   * By default the text is marked as original source text.
   */
  fun String.asComposite(kind: CompositeText.Kind = CompositeText.Kind.ORIGINAL_TEXT) = SimpleCompositeText(this, kind)

  /**
   * Builds the chain from the last name outward: a.b.c becomes parent(a, parent(b, name c)). Only
   * the last segment carries the plain-identifier and unrestricted flags. If create returns null
   * for the last name, the result is null. A qualifier for which create returns null stops the
   * chain, and what was built so far is kept.
   */
  protected fun SqlReferenceExpression.asBasic(unrestricted: Boolean = false): BasicReference? {
    var res: BasicReference = BasicNameReference.create(this.name, this.isPlainIdentifier, unrestricted) ?: return null
    var ref = this.qualifierExpression as? SqlReferenceExpression
    while (ref != null) {
      res = BasicParentReference.create(ref.name, res) ?: break
      ref = ref.qualifierExpression as? SqlReferenceExpression
    }
    return res
  }
}
