/*
 * Builds the pieces that MysqlBaseIntrospector plugs together: step lambdas that call one
 * retriever method per schema, and row actions that apply each row of a query to the model. Row
 * actions find their table, routine or constraint through a NameCache, which saves a lookup while
 * consecutive rows name the same object. The index, foreign-key column and column grant actions
 * collect rows in buffers the caller owns and set up a group only when the next one starts, so
 * they never finish the last group themselves. constraintAction fills the maps that
 * foreignKeyAction and checkAction read later.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.AutoIncrement
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.CheckConstraint
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Collation
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Column
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.ColumnGrant
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Constraint
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.ConstraintColumn
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Event
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.ForeignKey
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.IndexColumn
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Partition
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Routine
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.RoutineGrant
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.RoutineParam
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Schema
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Table
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Trigger
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.View
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseCheck
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseForeignKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseIndex
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseLikeTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseUser
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrantController
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.ArgumentDirection
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.NameValue
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.families.NamingFamily
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.references.BasicNameReference
import com.intellij.database.remote.jdba.core.Layouts
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.openapi.util.Ref
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.util.containers.MultiMap
import com.intellij.util.text.nullize
import java.util.BitSet
import java.util.regex.Pattern

// The steps, row actions and filters of MysqlBaseIntrospector: each action turns the rows of one query into the model.

private typealias Intro = MysqlBaseIntrospector<*, *>
/**
 * The schema retriever of any MysqlBaseIntrospector, with its type arguments star-projected.
 */
private typealias Retriever<S> = MysqlBaseIntrospector<*, *>.MysqlSchemaRetriever<S>

/** The ON UPDATE expression in a column's EXTRA (MariaDB writes it in lower case). */
internal val ON_UPDATE: Pattern = Pattern.compile("on update\\s+(\\S+)", Pattern.CASE_INSENSITIVE)

/** An integer without its leading zeroes. */
internal val TRIM_ZEROES: Pattern = Pattern.compile("0*(\\d+)")

/**
 * Orders options by name, ignoring case.
 */
internal val optionComparator: Comparator<NameValue> = compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }

/**
 * An index column whose collation is D is descending; A or null is not.
 */
internal val reverseColumnFilter: (IndexColumn) -> Boolean = { it.collation == "D" }

/**
 * Matches generated columns, virtual or stored.
 */
internal val genExprColumnFilter: (MysqlBaseTableColumn) -> Boolean = { it.columnKind != com.intellij.database.model.properties.ColumnKind.NORMAL }

/**
 * Matches a model column to a parsed column definition by name, ignoring case.
 */
internal fun columnTargetFilter(c: SqlColumnDefinition): (MysqlBaseTableColumn) -> Boolean = { it.name.equals(c.name, true) }

/**
 * Name and host must both be equal; a null host matches only a null host.
 */
internal fun userMatcher(name: String, host: String?): (MysqlBaseUser) -> Boolean = { it.name == name && it.host == host }

/**
 * Kind is part of the match, since a function and a procedure may share a name.
 */
internal fun routineMatcher(name: String, kind: DasRoutine.Kind): (MysqlBaseRoutine) -> Boolean = { it.name == name && it.routineKind == kind }

/** A string literal. */
internal fun getSqlString(s: String) = "'" + s.replace("\\", "\\\\").replace("'", "''") + "'"

/** Whether the server has information_schema.PARAMETERS (MySQL 5.5 and later). */
@Suppress("UNUSED_PARAMETER")
internal fun checkParametersTable(root: MysqlBaseRoot): (DBTransaction) -> Boolean? = { tran ->
  tran.runQuery("select count(*) from information_schema.TABLES where table_schema = 'information_schema' and table_name = 'PARAMETERS'",
                Layouts.rowOf(Layouts.arrayOf(1, Number::class.java)))[0]?.toInt() != 0
}

/**
 * Each step binds the retriever, so that the schema can be supplied later.
 */
internal fun <S : MysqlBaseSchema> retrieveTablesStep(r: Retriever<S>): (S) -> Unit = { r.retrieveTables(it) }
internal fun <S : MysqlBaseSchema> retrieveColumnsStep(r: Retriever<S>): (S) -> Unit = { r.retrieveColumns(it) }
internal fun <S : MysqlBaseSchema> retrieveTableDetailsStep(r: Retriever<S>): (S) -> Unit = { r.retrieveTableDetails(it) }
/**
 * Reads routines, triggers and events of one schema, in that order.
 */
internal fun <S : MysqlBaseSchema> retrieveRoutinesTriggersEventsStep(r: Retriever<S>): (S) -> Unit = {
  r.retrieveRoutines(it)
  r.retrieveTriggers(it)
  r.retrieveEvents(it)
}
internal fun <S : MysqlBaseSchema> retrieveGrantsStep(r: Retriever<S>): (S) -> Unit = { r.retrieveGrants(it) }
internal fun <S : MysqlBaseSchema> retrieveRoutineParametersStep(r: Retriever<S>): (S) -> Unit = { r.retrieveRoutineParameters(it) }
internal fun <S : MysqlBaseSchema> retrieveInfoFromTableSrcStep(r: Retriever<S>): (S) -> Unit = { r.retrieveInfoFromTableSrc(it) }

/**
 * intro is unused; the four sources are read in this order.
 */
@Suppress("UNUSED_PARAMETER")
internal fun <S : MysqlBaseSchema> retrieveSourcesStep(intro: Intro, r: Retriever<S>): (S) -> Unit = {
  r.retrieveViewSources(it)
  r.retrieveRoutineSources(it)
  r.retrieveTriggerSources(it)
  r.retrieveEventSources(it)
}

/** Without sources and without PARAMETERS, routine sources are still read for their parameters. */
@Suppress("UNUSED_PARAMETER")
internal fun <S : MysqlBaseSchema> retrieveRoutineSourcesStep(intro: Intro, r: Retriever<S>): (S) -> Unit = { r.retrieveRoutineSources(it) }

/**
 * Schemas are created or reused by name between handleSync and cancelSync; a name given twice
 * keeps one schema, and its last row's collation wins.
 */
@Suppress("UNUSED_PARAMETER")
internal fun <R : MysqlBaseRoot> applySchemasAction(schemas: List<Schema>, intro: Intro): (R) -> Unit = { root ->
  root.schemas.handleSync()
  for (s in schemas) {
    // The collation is stored as a name reference, so no collation object needs to exist yet.
    root.schemas.createOrGet(s.schema_name).collationRef = BasicNameReference.create(s.default_collation_name)
  }
  root.schemas.cancelSync()
}

/**
 * A missing casing value gives 0.
 */
internal fun <R : MysqlBaseRoot> casingAction(casing: Int?): (R) -> Unit = { it.lowerCaseTableNames = casing ?: 0 }

/**
 * intro is unused.
 */
@Suppress("UNUSED_PARAMETER")
internal fun collationAction(root: MysqlBaseRoot, intro: Intro): (Collation) -> Unit = { c ->
  root.collations.createOrGet(c.collation_name).apply {
    charsetName = c.character_set_name
    // "Yes" in any case is the default; anything else, including null, is not.
    isDefault = c.is_default.equals("Yes", true)
  }
}

/** The table or view [name] of [schema], through a cache of the last one found. */
private fun findTable(cache: NameCache<BasicModNamedElement>, name: String, tables: NamingFamily<out MysqlBaseLikeTable>,
                      views: NamingFamily<out MysqlBaseLikeTable>?): MysqlBaseLikeTable? {
  // A hit needs only the same name, so rows that follow for the same table skip the lookup.
  cache.v?.let { if (it.name == name) return it as MysqlBaseLikeTable }
  // Tables are searched before views; on a miss the cache keeps its old value and null is
  // returned.
  return (tables[name] ?: views?.get(name))?.also { cache.v = it }
}

/**
 * Searches tables only, never views.
 */
private fun findTable(cache: NameCache<BasicModNamedElement>, name: String, schema: MysqlBaseSchema) =
  findTable(cache, name, schema.tables, null) as MysqlBaseTable?

internal fun tablesAndViewsAction(r: Retriever<*>, schema: MysqlBaseSchema): (Table) -> Unit = { r.applyTable(schema, it) }

/**
 * Columns go to a table or a view; rows whose table is not found are dropped.
 */
internal fun columnAction(cache: NameCache<BasicModNamedElement>, tables: NamingFamily<MysqlBaseTable>, views: NamingFamily<MysqlBaseView>,
                          r: Retriever<*>): (Column) -> Unit = { c ->
  findTable(cache, c.table_name, tables, views)?.let { r.applyColumn(it, c) }
}

/** The auto-increment column of a table gets the table's next value. */
internal fun autoIncrementAction(cache: NameCache<BasicModNamedElement>, tables: NamingFamily<MysqlBaseTable>): (AutoIncrement) -> Unit = { a ->
  (findTable(cache, a.table_name, tables, null) as MysqlBaseTable?)?.columns
    ?.find { it.autoIncrement != null }
    ?.autoIncrement = a.auto_increment
}

/**
 * Method and expressions are table-wide, so each row overwrites them with the same values.
 */
internal fun partitionAction(cache: NameCache<BasicModNamedElement>, schema: MysqlBaseSchema): (Partition) -> Unit = { p ->
  findTable(cache, p.table_name, schema)?.let { t ->
    t.partitionMethod = p.partition_method
    t.subpartitionMethod = p.subpartition_method
    t.partitionExpression = p.partition_expression
    t.subpartitionExpression = p.subpartition_expression
    // createOrGet reuses the partition, so rows (p0, sp0) and (p0, sp1) give one p0 with
    // subpartitions sp0 and sp1.
    val partition = t.partitions.createOrGet(p.partition_name)
    partition.description = p.partition_description
    p.subpartition_name?.let { partition.subpartitions.createOrGet(it) }
  }
}

/** Rows come grouped by table and index; each finished index is set up from its rows. */
internal fun indexAction(tableCache: NameCache<BasicModNamedElement>, idxCache: NameCache<BasicModNamedElement>, idxCols: MutableList<IndexColumn>,
                         r: Retriever<*>, schema: MysqlBaseSchema): (IndexColumn) -> Unit = { row ->
  findTable(tableCache, row.table_name, schema)?.let { t ->
    val current = idxCache.v as MysqlBaseIndex?
    if (current == null || current.name != row.index_name || current.parent !== t) {
      // A group ends when the index name or the owning table changes, and comparing parents by
      // identity keeps same-named indexes of two tables apart. On the first row current is null,
      // and setUpIdx receives null.
      r.setUpIdx(current, idxCols)
      // The new index becomes the current one for the rows that follow.
      idxCache.v = t.indices.createOrGet(row.index_name)
    }
    // Every row, including the first of a group, is kept for setUpIdx.
    idxCols.add(row)
  }
}

/** Keys take the columns of their index; foreign keys and checks are collected by schema and name for their details. */
@Suppress("UNUSED_PARAMETER")
internal fun constraintAction(cache: NameCache<BasicModNamedElement>, intro: Intro, schema: MysqlBaseSchema,
                              fkMap: MutableMap<String, MultiMap<String, MysqlBaseForeignKey>>,
                              ckMap: MutableMap<String, MultiMap<String, MysqlBaseCheck>>): (Constraint) -> Unit = { c ->
  findTable(cache, c.table_name, schema)?.let { t ->
    when (c.constraint_type) {
      "PRIMARY KEY", "UNIQUE" -> t.keys.createOrGet(c.constraint_name).apply {
        // Only PRIMARY KEY marks the key primary; UNIQUE makes a plain unique key.
        primary = c.constraint_type == "PRIMARY KEY"
        // Columns are copied from the index of the same name, so indexes must be read before
        // constraints; without one the key gets no columns.
        colNames = t.indices[c.constraint_name]?.colNames ?: emptyList()
      }
      "FOREIGN KEY" -> fkMap.getOrPut(c.constraint_schema) { MultiMap() }.putValue(c.constraint_name, t.foreignKeys.createOrGet(c.constraint_name))
      "CHECK" -> ckMap.getOrPut(c.constraint_schema) { MultiMap() }.putValue(c.constraint_name, t.checks.createOrGet(c.constraint_name))
    }
  }
}

/**
 * Reads one schema's MultiMap from constraintAction: keys under the row's name are narrowed to the
 * row's table, since a foreign key name can appear on several tables.
 */
internal fun foreignKeyAction(fks: MultiMap<String, MysqlBaseForeignKey>, r: Retriever<*>): (ForeignKey) -> Unit = { row ->
  fks.get(row.constraint_name).filter { it.parent?.name == row.table_name }.forEach {
    // asCascadeRule turns the rule text of the row into the model's rule.
    it.onUpdate = r.asCascadeRule(row.update_rule)
    it.onDelete = r.asCascadeRule(row.delete_rule)
  }
}

/** MySQL names no table here; its check names are unique in a schema. */
internal fun checkAction(chks: MultiMap<String, MysqlBaseCheck>, r: Retriever<*>): (CheckConstraint) -> Unit = { row ->
  chks.get(row.constraint_name).filter { row.table_name == null || it.parent?.name == row.table_name }.forEach { r.applyCheck(it, row) }
}

/** Rows come grouped by table and foreign key; each finished key is set up from its rows. */
internal fun constraintColumnAction(tableCache: NameCache<BasicModNamedElement>, conCache: NameCache<BasicModNamedElement>,
                                    conCols: MutableList<ConstraintColumn>, r: Retriever<*>, schema: MysqlBaseSchema): (ConstraintColumn) -> Unit = { row ->
  findTable(tableCache, row.table_name, schema)?.let { t ->
    val current = conCache.v as MysqlBaseForeignKey?
    if (current == null || current.name != row.constraint_name || current.parent !== t) {
      // Groups as in indexAction: a change of constraint name or owning table hands the finished
      // key and its rows to setUpConstraint, with null on the first row.
      r.setUpConstraint(current, conCols)
      // Reuses the foreign key that constraintAction created under the same name.
      conCache.v = t.foreignKeys.createOrGet(row.constraint_name)
    }
    // The row is kept for the key's setup.
    conCols.add(row)
  }
}

/**
 * Case-insensitive; any other type gives NONE.
 */
private fun routineKind(type: String) = when (type.uppercase()) {
  "FUNCTION" -> DasRoutine.Kind.FUNCTION
  "PROCEDURE" -> DasRoutine.Kind.PROCEDURE
  else -> DasRoutine.Kind.NONE
}

/**
 * intro is unused; the retriever creates or reuses the routine by name and kind.
 */
@Suppress("UNUSED_PARAMETER")
internal fun routineAction(r: Retriever<*>, schema: MysqlBaseSchema, intro: Intro): (Routine) -> Unit = { row ->
  r.createOrGet(schema.routines, row.routine_name, routineKind(row.routine_type))
}

/**
 * The cache counts only when both name and kind match; a miss scans schema.routines.
 */
private fun findRoutine(cache: NameCache<BasicModNamedElement>, schema: MysqlBaseSchema, name: String, type: String): MysqlBaseRoutine? {
  val kind = routineKind(type)
  (cache.v as MysqlBaseRoutine?)?.let { if (it.name == name && it.routineKind == kind) return it }
  // A miss leaves the cache unchanged.
  return schema.routines.find(routineMatcher(name, kind))?.also { cache.v = it }
}

/**
 * specific_name gives the routine's name. Ordinal position 0 is a function's return value; other
 * positions are renewed by position, with an empty name when parameter_name is null.
 */
internal fun routineParamAction(cache: NameCache<BasicModNamedElement>, schema: MysqlBaseSchema): (RoutineParam) -> Unit = { p ->
  findRoutine(cache, schema, p.specific_name, p.routine_type)?.let { routine ->
    val arg = if (p.ordinal_position.toInt() == 0) routine.createOrGetReturnArgument()
    else routine.arguments.renewAt(p.ordinal_position, p.parameter_name ?: "")
    // A null mode leaves the direction unchanged; text that names no ArgumentDirection constant
    // makes valueOf throw IllegalArgumentException.
    p.parameter_mode?.let { arg.argumentDirection = ArgumentDirection.valueOf(it) }
    // The type is kept as the unresolved text of dtd_identifier.
    arg.dasType = DasUnresolvedTypeReference.of(DataTypeFactory.of(p.dtd_identifier))
  }
}

/**
 * intro is unused; triggers whose table is not found are dropped.
 */
@Suppress("UNUSED_PARAMETER")
internal fun triggerAction(cache: NameCache<BasicModNamedElement>, schema: MysqlBaseSchema, intro: Intro): (Trigger) -> Unit = { row ->
  findTable(cache, row.event_object_table, schema)?.let { t ->
    t.triggers.createOrGet(row.trigger_name).apply {
      // The timing must equal a TrigTurn constant name; null leaves turn null.
      turn = row.action_timing?.let { TrigTurn.valueOf(it) }
      // Each row gives one event or none.
      events = setOfNotNull(row.event_manipulation?.let { TrigEvent.valueOf(it) })
    }
  }
}

/**
 * intro is unused.
 */
@Suppress("UNUSED_PARAMETER")
internal fun eventAction(schema: MysqlBaseSchema, intro: Intro, r: Retriever<*>): (Event) -> Unit = { row ->
  schema.events.createOrGet(row.event_name).status = r.getEventStatus(row.status)
}

/** A view whose definition the server hides (no privilege) is collected in [bugged], to be read by SHOW CREATE VIEW. */
@Suppress("UNUSED_PARAMETER")
internal fun viewAction(schema: MysqlBaseSchema, intro: Intro, bugged: MutableList<MysqlBaseView>): (View) -> Unit = { row ->
  schema.views[row.table_name]?.let { v ->
    val def = row.view_definition.nullize()
    // nullize turns an empty definition into null, so a view that comes back with "" joins bugged
    // instead of getting an empty source.
    if (def == null) bugged.add(v) else v.sourceText = toCompositeText(def, CompositeText.Kind.DECOMPILED_TEXT)
  }
}

/**
 * A routine that is not found is skipped, and a null definition clears the source.
 */
internal fun routineSourceAction(schema: MysqlBaseSchema): (Routine) -> Unit = { row ->
  schema.routines.find(routineMatcher(row.routine_name, routineKind(row.routine_type)))
    ?.sourceText = row.routine_definition?.let { toCompositeText(it, CompositeText.Kind.ORIGINAL_TEXT) }
}

/**
 * Finds the trigger through its table, then by its name.
 */
internal fun triggerSourceAction(cache: NameCache<BasicModNamedElement>, schema: MysqlBaseSchema): (Trigger) -> Unit = { row ->
  findTable(cache, row.event_object_table, schema)?.triggers?.get(row.trigger_name)
    ?.sourceText = row.action_statement?.let { toCompositeText(it, CompositeText.Kind.ORIGINAL_TEXT) }
}

/**
 * A null definition clears the event's source.
 */
internal fun eventSourceAction(schema: MysqlBaseSchema): (Event) -> Unit = { row ->
  schema.events[row.event_name]?.sourceText = row.event_definition?.let { toCompositeText(it, CompositeText.Kind.ORIGINAL_TEXT) }
}

/** Each privilege of the set is a grant; "Grant" makes them grantable. */
internal fun routineGrantAction(intro: Intro, grants: MutableList<MysqlObjectGrant>): (RoutineGrant) -> Unit = { row ->
  val privileges = row.proc_priv.split(',').filter { it.isNotEmpty() }
  val grantable = privileges.any { it.equals("Grant", true) }
  with(intro) {
    // "Execute,Alter Routine,Grant" gives EXECUTE and ALTER ROUTINE, both grantable; Grant itself
    // makes no grant.
    privileges.filterNot { it.equals("Grant", true) }.forEach {
      // Privilege names are upper-cased.
      grants.appendPrivilege(createPrivilege(row.routine_name, ObjectKind.ROUTINE, row.grantee, it.uppercase()), grantable)
    }
  }
}

/**
 * Rows of one grantee, table, privilege and grantability make one grant on the table whose [cols] are the positions of
 * its columns; the grant is added when the next group starts (the caller adds the last one).
 */
internal fun columnGrantAction(key: Ref<List<String>>, priv: Ref<MysqlObjectGrant>, intro: Intro, grants: MutableList<MysqlObjectGrant>,
                               cols: BitSet, isGrantable: Ref<Boolean>, cache: NameCache<BasicModNamedElement>,
                               schema: MysqlBaseSchema): (ColumnGrant) -> Unit = { row ->
  val rowKey = listOf(row.grantee, row.table_name, row.privilege_type, row.is_grantable)
  if (rowKey != key.get()) {
    // Rows (u, t, SELECT, NO, a) and (u, t, SELECT, NO, b) share a key, so the second row only
    // sets b's bit. A row with INSERT starts a new group, and the SELECT grant with the positions
    // of a and b is added first. On the first row priv is empty, so nothing is added.
    priv.get()?.let {
      // The finished grant carries the collected column positions, with state GRANT.
      with(intro) { grants.appendPrivilege(MysqlObjectGrantController.withPermission(it, it.permission, cols, Grants.State.GRANT), isGrantable.get()) }
    }
    // Positions start over for the new group.
    cols.clear()
    key.set(rowKey)
    // The grant of the new group waits in priv until that group ends.
    priv.set(intro.createPrivilege(row.table_name, ObjectKind.TABLE, row.grantee, row.privilege_type))
    // "YES" in any case is grantable. The column's position then sets its bit; a row whose table
    // or column is not found sets none.
    isGrantable.set(row.is_grantable.equals("yes", true))
  }
  findTable(cache, row.table_name, schema.tables, schema.views)?.columns?.get(row.column_name)?.let { cols.set(it.position.toInt()) }
}
