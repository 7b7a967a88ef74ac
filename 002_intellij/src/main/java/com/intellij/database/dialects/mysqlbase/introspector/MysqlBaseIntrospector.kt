/*
 * Introspects MySQL-family servers (MySQL, MariaDB, MEMSQL, Aurora) into the database model, first
 * at server level and then schema by schema. `init` and `initConnectionRelatedState` set
 * version-dependent flags that later decide how defaults, generated expressions, checks, events
 * and sources are read. `introspectTheServerObjects` loads collations, users, server and schema
 * grants and role grants into the root. Each schema then goes to a `MysqlSchemaRetriever`, whose
 * `process` runs a fixed order of steps: tables, columns, details, routines and related objects,
 * grants, then parameters and sources. Each refreshed model family is wrapped in
 * `handleSync`/`cancelSync`, and existing elements found again in between get `resetSyncPending`
 * or are renewed.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DbOptionProvider
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dialects.base.introspector.BaseIntrospector
import com.intellij.database.dialects.base.introspector.BaseSingleDatabaseIntrospector
import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.mysqlbase.MysqlBaseUtils
import com.intellij.database.dialects.mysqlbase.MysqlRoutineRetrievalOption
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.CheckConstraint
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Column
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.ConstraintColumn
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.IndexColumn
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Schema
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntroQueries.Table
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseCheck
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseEvent
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseForeignKey
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseIndex
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseLikeColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseLikeTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseUser
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlEventStatus
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrantController
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlRoleGrant
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlSslType
import com.intellij.database.dialects.mysqlbase.model.properties.nullizeHost
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.NameValue
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.families.NamingFamily
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.ColumnKind
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.references.BasicNameReference
import com.intellij.database.model.properties.references.BasicParentReference
import com.intellij.database.remote.jdba.core.Layouts
import com.intellij.database.script.generator.NamingServices
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.database.types.getTypeName
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.TreePattern
import com.intellij.database.util.Version
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.SqlTokens
import com.intellij.util.containers.MultiMap
import com.intellij.util.text.nullize
import java.math.BigInteger
import java.util.BitSet

@Suppress("LiftReturnOrAssignment")
open class MysqlBaseIntrospector<R : MysqlBaseRoot, S : MysqlBaseSchema>(
  dbms: Dbms,
  project: Project,
  modelFactory: ModelFactory
) : BaseSingleDatabaseIntrospector<R, S>(BaseIntrospector.DefaultNature, dbms, project, modelFactory) {

  /**
   * Read in `init`. While true, trigger and event sources are fetched one object at a time, and so
   * are routine sources when the parameters table exists. While false, bulk source queries are
   * used.
   */
  private var circumventDbe5060 = true
  /**
   * Set to false in both branches of `initFlags` here, so the table-source hooks below do nothing
   * unless a subclass's `initFlags` sets it to true.
   */
  protected var genFromSrc = false
  /**
   * When false, `getDefaultExpression` quotes string-like literal defaults itself. When true, a
   * default of "NULL" becomes null and other defaults are kept apart from control-character
   * escaping.
   */
  protected var defProperlyQuoted = false
  /**
   * When true, generation expressions and generated defaults go through the backslash `unescape`
   * of the schema retriever.
   */
  protected var unescapeGenExpr = false
  /**
   * Set in `introspectSpecificServerInfo`. It decides whether routine parameters come from the
   * catalog query or are parsed from each routine's CREATE statement.
   */
  protected var parametersTableExists = false
  /**
   * Recomputed on each connection. When false, events are not queried, but the events family is
   * still bracketed by `handleSync`/`cancelSync`.
   */
  protected var schedulerEnabled = true
  /**
   * Passed to `processConstraints` so check constraints are only queried on servers that report
   * them.
   */
  protected var hasChecks = false

  /**
   * Runs the base `init` first and then reads the option. Only an explicit false turns the
   * per-object source retrieval off; a missing option (null) counts as true because of `!= false`.
   */
  override fun init(model: BasicModModel?, dataSource: LocalDataSource, introspectionScope: TreePattern?): BasicModModel {
    return super.init(model, dataSource, introspectionScope).also {
      circumventDbe5060 = DbOptionProvider.getOptionValue(dataSource, MysqlRoutineRetrievalOption::class.java) != false
    }
  }

  /**
   * The flags depend on `dbms` and `serverVersion` and are derived again for every connection. The
   * scheduler status is read in its own transaction, and any result other than exactly "DISABLED",
   * null included, leaves events enabled.
   */
  override fun initConnectionRelatedState() {
    super.initConnectionRelatedState()
    initFlags()
    schedulerEnabled = inTransaction { MysqlBaseIntroQueries.retrieveSchedulerStatus(it, dbms) } != "DISABLED"
  }

  /**
   * MEMSQL turns every flag off. Other servers derive the flags from version checks, e.g. MySQL
   * 8.0.16 gives `unescapeGenExpr` and `hasChecks` true, and MySQL 8.0.15 gives only
   * `unescapeGenExpr`.
   */
  protected open fun initFlags() {
    if (dbms == Dbms.MEMSQL) {
      genFromSrc = false
      defProperlyQuoted = false
      unescapeGenExpr = false
      hasChecks = false
    }
    else {
      // For servers other than MySQL the comparisons below use this mapped matching version
      // instead of the raw `serverVersion`. The exception is the MariaDB quoting check, which
      // reads `serverVersion` directly.
      val matchingVersion = MysqlBaseUtils.getMysqlMatchingVersion(dbms, serverVersion)
      genFromSrc = false
      // MariaDB quotes string defaults and writes a missing default as NULL from 10.2.7.
      defProperlyQuoted = dbms == Dbms.MARIADB && serverVersion.isOrGreater(10, 2, 7)
      unescapeGenExpr = matchingVersion.isOrGreater(8)
      hasChecks = matchingVersion.isOrGreater(8, 0, 16)
    }
  }

  /**
   * The engine query returns the default engine at index 0 and the temporary-table engine at index
   * 1. A null result leaves both root properties null.
   */
  override fun introspectSpecificServerInfo(root: R) {
    super.introspectSpecificServerInfo(root)
    // sets default engines.
    val engines = inTransaction { tran ->
      MysqlBaseIntroQueries.retrieveDefaultEngines(tran, dbms, storageEngineVar(), tmpStorageEngineVar())
    }
    root.defaultEngine = engines?.get(0)
    root.defaultTmpEngine = engines?.get(1)
    // `checkParametersTable(root)` runs as its own transaction. Its result is cast to Boolean and
    // stored for the schema steps.
    parametersTableExists = inTransaction(checkParametersTable(root)) as Boolean
  }

  /**
   * Example: MySQL 5.6.3 or later and Aurora read default_tmp_storage_engine. MariaDB falls
   * through to `storageEngineVar`, so MariaDB 10.x reads default_storage_engine for both values.
   */
  protected open fun tmpStorageEngineVar(): String {
    return when {
      dbms == Dbms.MYSQL && serverVersion.isOrGreater(5, 6, 3) -> "default_tmp_storage_engine"
      dbms == Dbms.MYSQL_AURORA -> "default_tmp_storage_engine"
      else -> storageEngineVar()
    }
  }

  /**
   * Version 5.5.3 or later, or any Aurora version, uses default_storage_engine. Older servers such
   * as 5.1 use storage_engine.
   */
  protected fun storageEngineVar(): String {
    return when {
      serverVersion.isOrGreater(5, 5, 3) || dbms == Dbms.MYSQL_AURORA -> "default_storage_engine"
      else -> "storage_engine"
    }
  }

  /**
   * Casing is read and applied to the model before the schema list, in the same transaction, so
   * schema names are applied under the current casing rule.
   */
  override fun introspectNamespacesInTran(tran: DBTransaction) {
    retrieveCasing(tran)
    val schemaNames = MysqlBaseIntroQueries.retrieveSchemas(tran)
    applySchemas(schemaNames)
  }

  /**
   * Same schema refresh as `introspectNamespacesInTran`, but in a transaction of its own and
   * without reading casing.
   */
  override fun retrieveAndApplySchemas() {
    val schemaNames = inTransaction(MysqlBaseIntroQueries::retrieveSchemas)
    applySchemas(schemaNames)
  }

  /**
   * Collations come first. The users family is opened here and closed after the role grants, so a
   * user found by any of the three user steps is kept through `createOrGet`.
   */
  override fun introspectTheServerObjects(tran: DBTransaction) {
    inModel {
      retrieveCollations(tran, it)
      it.users.handleSync()
      retrieveUsers(tran, it)
      retrieveUsersAndGrants(tran, it)
      retrieveRoleGrants(tran, it)
      it.users.cancelSync()
    }
  }

  private fun applySchemas(newSchemas: List<Schema>) {
    inModel(applySchemasAction(newSchemas, this))
  }

  /**
   * The `whole` flag is ignored, and every schema in the list goes through `introspectOneSchema`
   * in list order.
   */
  override fun introspectSchemasAuto(tran: DBTransaction, schemas: List<S>, whole: Boolean) {
    schemas.forEach { introspectOneSchema(tran, it) }
  }

  private fun retrieveCasing(tran: DBTransaction) {
    val casing = MysqlBaseIntroQueries.retrieveCasing(tran)
    inModel(casingAction(casing))
  }

  /**
   * `cancelSync` runs after `continueOnDbError`, so the collations bracket is closed even when the
   * query fails.
   */
  private fun retrieveCollations(tran: DBTransaction, root: R) {
    root.collations.handleSync()
    continueOnDbError {
      MysqlBaseIntroQueries.processCollations(tran, root, collationAction(root, this))
    }
    root.collations.cancelSync()
  }

  /**
   * Maps each account row onto a user created or reused by name and host. A failing query is
   * passed over by `continueOnDbError`.
   */
  private fun retrieveUsers(tran: DBTransaction, root: R) {
    continueOnDbError {
      MysqlBaseIntroQueries.processUsers(tran, root) { u ->
        val user = createOrGet(root.users, u.User, u.Host)
        user.sslCipher = u.ssl_cipher.nullize()
        // An empty or missing ssl_type gives NONE, "X509" in any case gives X509, and any other
        // value, such as ANY or SPECIFIED, gives SSL.
        user.sslType = u.ssl_type.nullize().let {
          when {
            it == null -> MysqlSslType.NONE
            it.equals("x509", true) -> MysqlSslType.X509
            else -> MysqlSslType.SSL
          }
        }
        user.x509Issuer = u.x509_issuer.nullize()
        user.x509Subject = u.x509_subject.nullize()
        // Only a row with is_role exactly "Y" marks the account as unable to log in.
        user.canLogin = u.is_role != "Y"
        // The mysql_native_password plugin is stored as null, and every other plugin name is kept
        // as it is.
        user.plugin = u.plugin.let { if (it == "mysql_native_password") null else it }
        // A limit that does not parse as an Int, including an empty string, is stored as 0.
        user.maxConnections = u.max_connections.toIntOrNull() ?: 0
        user.maxQuestions = u.max_questions.toIntOrNull() ?: 0
        user.maxUpdates = u.max_updates.toIntOrNull() ?: 0
        user.maxUserConnections = u.max_user_connections.toIntOrNull() ?: 0
      }
    }
  }

  /**
   * Every user's list is emptied first, so users without rows end with no role grants. Below
   * matching version 8, or when the version cannot be mapped, the method stops there.
   */
  private fun retrieveRoleGrants(tran: DBTransaction, root: R) {
    root.users.forEach { it.roleGrants = emptyList() }
    if (MysqlBaseUtils.getMysqlMatchingVersion(dbms, root.serverVersion)?.isOrGreater(8) != true) return
    continueOnDbError {
      val newRoleGrants = mutableListOf<MysqlRoleGrant>()
      var prev: MysqlBaseUser? = null
      // Rows are gathered per grantee while consecutive rows share the same name and host.
      // Example: rows (a→r1), (a→r2), (b→r1) give a = [r1, r2] and b = [r1].
      MysqlBaseIntroQueries.processRoleGrants(tran, root) { u ->
        val (name, host) = splitUser(u.to_user, u.to_host)
        if (prev?.name != name || prev?.host != host) {
          // On a grantee change, a copy of the buffer is stored on the previous user before the
          // buffer is cleared and reused.
          prev.let { it?.roleGrants = newRoleGrants.toList() }
          newRoleGrants.clear()
          prev = createOrGet(root.users, name, host)
        }
        val (rName, rHost) = splitUser(u.from_user, u.from_host)
        // The granted role is also created or reused as a user, so a grant never names a role
        // missing from the users family.
        createOrGet(root.users, rName, rHost)
        newRoleGrants.add(MysqlRoleGrant(rName, rHost, u.with_admin_option == "Y"))
      }
      // The last grantee has no following row to trigger the switch above, so its buffer is stored
      // after the query.
      prev?.roleGrants = newRoleGrants
    }
  }

  /**
   * With a non-empty host the pair is returned unchanged. Otherwise the grantee is split at its
   * last '@' and both parts are unquoted, e.g. "'app'@'%'" gives ("app", "%") and "'a@b'@'h'"
   * gives ("a@b", "h").
   */
  private fun splitUser(grantee: String, host: String? = null): Pair<String, String?> {
    if (host.isNullOrEmpty()) {
      // Without any '@' the whole grantee, unquoted, is the name and the host is null, e.g. "root"
      // gives ("root", null).
      val at = grantee.lastIndexOf('@')
      return Pair(
        unescape(if (at == -1) grantee else grantee.substring(0, at)),
        if (at == -1) null else unescape(grantee.substring(at + 1)),
      )
    }
    else {
      return Pair(grantee, host)
    }
  }

  /**
   * Server-level grants and schema-level grants are collected into one list and merged into
   * `root.grants` once at the end. A failure in one query still lets the other run.
   */
  private fun retrieveUsersAndGrants(tran: DBTransaction, root: R) {
    val newGrants = mutableListOf<MysqlObjectGrant>()
    root.users.handleSync()
    continueOnDbError {
      // Each server grantee is created or reused as a user, and its grant gets an empty object
      // name and kind ROOT.
      MysqlBaseIntroQueries.processServerGrants(tran) { g ->
        val (grantee, host) = splitUser(g.grantee)
        createOrGet(root.users, grantee, host)
        // The raw grantee string is passed on, and `createPrivilege` splits it into user and host
        // again.
        newGrants.appendPrivilege("", ObjectKind.ROOT, g.grantee, g.privilege_type, g.is_grantable)
      }
    }
    root.users.cancelSync()
    continueOnDbError {
      MysqlBaseIntroQueries.processSchemaGrants(tran) { g ->
        newGrants.appendPrivilege(g.table_schema, ObjectKind.SCHEMA, g.grantee, g.privilege_type, g.is_grantable)
      }
    }
    // Both lists are merged through `with`, so grants from earlier steps stay in `root.grants`
    // alongside these.
    root.grants = root.grants.with(newGrants)
  }


  private fun MutableList<MysqlObjectGrant>.appendPrivilege(
    name: String,
    kind: ObjectKind,
    grantee: String,
    permission: String,
    isGrantable: String,
  ) {
    // `is_grantable` counts as true only for "YES" in any letter case.
    appendPrivilege(createPrivilege(name, kind, grantee, permission), isGrantable.equals("yes", true))
  }

  internal fun MutableList<MysqlObjectGrant>.appendPrivilege(priv: MysqlObjectGrant, isGrantable: Boolean) {
    // USAGE is never stored as a privilege of its own. A grantable USAGE row still adds the "grant
    // option" entry, so it gives exactly one entry.
    if (!priv.permission.equals("usage", true)) {
      add(priv)
    }
    if (isGrantable) {
      add(MysqlObjectGrantController.withPermission(priv, "grant option", null, Grants.State.GRANT))
    }
  }

  /**
   * The grantee is split with `splitUser`, a missing host becomes "", and the grant starts with no
   * column set and the GRANT state.
   */
  internal fun createPrivilege(name: String, kind: ObjectKind, grantee: String, permission: String): MysqlObjectGrant {
    return splitUser(grantee).let { (user, host) ->
      MysqlObjectGrant(name, kind, null, user, host ?: "", permission, Grants.State.GRANT)
    }
  }

  /**
   * A user found by name and normalized host keeps its model element and gets `resetSyncPending`.
   * Otherwise a new element is made and the host is normalized with `nullizeHost`.
   */
  private fun createOrGet(family: ModFamily<out MysqlBaseUser>, name: String, host: String?): MysqlBaseUser {
    val user = family.find(name, host)
    if (user != null) {
      user.resetSyncPending()
      return user
    }
    else {
      val element = family.createNewOne() as MysqlBaseUser
      element.name = name
      element.host = nullizeHost(host)
      return element
    }
  }

  /**
   * Normalizes the host the same way as creation does, so lookups and new elements agree on how a
   * host is spelled.
   */
  private fun Family<out MysqlBaseUser>.find(name: String, host: String?): MysqlBaseUser? {
    return find(userMatcher(name, nullizeHost(host)))
  }

  /**
   * Removes one pair of surrounding single quotes only when something lies between them, e.g.
   * "'%'" gives "%", while "''" and "x" are returned unchanged.
   */
  fun unescape(str: String): String {
    return if (str.startsWith('\'') && str.endsWith('\'') && str.length > 2) str.substring(1, str.length - 1) else str
  }

  /**
   * Each schema runs under `handleErrors`, with a label naming that schema.
   */
  private fun introspectOneSchema(tran: DBTransaction, schema: S) {
    handleErrors("Introspect schema ${schema.name}") { createSchemaRetriever(tran, schema).process() }
  }

  override fun createDatabaseRetriever(transaction: DBTransaction, database: R) = MysqlDatabaseRetriever<R>(transaction)

  override fun createNativeRetriever(transaction: DBTransaction, database: R) = MysqlNativeRetriever<R>(transaction)

  override fun createSchemaRetriever(transaction: DBTransaction, schema: S) = MysqlSchemaRetriever<S>(transaction, schema)

  /**
   * Single quotes are doubled first, and the remaining special characters, backslash included, are
   * escaped by `escapeStringCharacters` with Unicode left alone. Example: it's becomes 'it''s',
   * and a\b becomes 'a\\b'.
   */
  private fun quote(def: String): String {
    val simpleEscaped = def.replace("'", "''")
    return ("'" + StringUtil.escapeStringCharacters(
      simpleEscaped.length, simpleEscaped, null, true, false, StringBuilder()
    ) + "'").replace("\u001A", "\\Z").replace("\u0000", "\\0")
  }


  /**
   * The database-level step does nothing here, because the server objects are loaded by
   * `introspectTheServerObjects`.
   */
  inner class MysqlDatabaseRetriever<R : MysqlBaseRoot>(transaction: DBTransaction) : BaseDatabaseRetriever<R>(transaction) {
    override fun process() {
      // Retrieving users and collations is defined in introspectTheServerObjects method via retrieveUsers and retrieveCollations
    }
  }

  /**
   * Fetches native DDL with SHOW CREATE statements for each element whose kind has an entry in the
   * map below.
   */
  protected inner class MysqlNativeRetriever<R : MysqlBaseRoot>(transaction: DBTransaction) : BaseNativeRetriever<R>(transaction) {
    /**
     * Gives the 1-based result column that holds the DDL for each kind. Users read column 1,
     * schemas, tables and views column 2, triggers and routines column 3, and events column 4.
     */
    private val nativeDefinitionColumnNumber: Map<ObjectKind, Int> = mapOf(
      ObjectKind.USER to 1,
      ObjectKind.SCHEMA to 2,
      ObjectKind.TABLE to 2,
      ObjectKind.VIEW to 2,
      ObjectKind.TRIGGER to 3,
      ObjectKind.ROUTINE to 3,
      ObjectKind.SCHEDULED_EVENT to 4
    )

    override fun retrieveNativeDefinitionsFor(
      kind: ObjectKind,
      elements: Iterable<BasicElement>,
      result: MutableMap<BasicElement, Array<String>>,
    ) {
      // definitionColumn is the 1-based column of the SHOW CREATE result that holds the definition.
      // Kinds without an entry are skipped.
      val definitionColumn = nativeDefinitionColumnNumber[kind] ?: return
      // Elements with no matching type in the `when` below are skipped by `continue` and get no
      // entry in `result`.
      for (element in elements) {
        val schema = element.schema
        // Schema and object names are quoted with backticks and inner backticks are doubled, e.g.
        // a`b becomes `a``b`. Elements without a schema get no qualifier.
        val qualifier = schema?.realName?.let { "`${it.replace("`", "``")}`." } ?: ""
        val name = "`${element.name.replace("`", "``")}`"
        // Users are named as 'name'@'host' through `getSqlString`, with a null host sent as %.
        // Routines use their kind in lower case, e.g. show create procedure.
        val query = when (element) {
          is MysqlBaseSchema -> "show create database $name"
          is MysqlBaseUser -> "show create user ${getSqlString(element.name)}@${getSqlString(element.host ?: "%")}"
          is MysqlBaseTable -> "show create table $qualifier$name"
          is MysqlBaseView -> "show create view $qualifier$name"
          is MysqlBaseTrigger -> "show create trigger $qualifier$name"
          is MysqlBaseEvent -> "show create event $qualifier$name"
          is MysqlBaseRoutine -> "show create ${element.routineKind.name.lowercase()} $qualifier$name"
          else -> continue
        }
        // The layout asks for as many string columns as the definition's position, so the wanted
        // column is the last one read.
        val layout = Layouts.rowOf(Layouts.arrayOf(definitionColumn, String::class.java))
        val row = transaction.runQuery(query, layout)
        // Row shorter than definitionColumn columns yields no definition instead of an index error.
        if (row.size >= definitionColumn) result[element] = arrayOf(row[definitionColumn - 1])
      }
    }
  }


  /**
   * Runs the steps of one schema on one transaction. The steps share the outer introspector's
   * flags.
   */
  open inner class MysqlSchemaRetriever<S : MysqlBaseSchema>(tran: DBTransaction, schema: S) : AbstractSchemaRetriever<S>(tran, schema) {
    /**
     * Schemas are never introspected incrementally here; every run refreshes the whole schema.
     */
    override fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: S): Boolean {
      return false
    }

    /**
     * Tables must come before columns, because columns and details attach to the table and view
     * elements created by the first step.
     */
    override fun process() {
      inSchema(retrieveTablesStep(this))
      inSchema(retrieveColumnsStep(this))
      // The name check ignores case. information_schema gets only tables and columns.
      if (schema.name.equals("information_schema", true)) return
      inSchema(retrieveTableDetailsStep(this))
      inSchema(retrieveRoutinesTriggersEventsStep(this))
      inSchema(retrieveGrantsStep(this))

      if (parametersTableExists) inSchema(retrieveRoutineParametersStep(this))
      if (shouldRetrieveTableSrc()) {
        inSchema(retrieveInfoFromTableSrcStep(this))
      }
      // Source retrieval replaces the routine sources step, which runs only when neither sources nor
      // the parameters table are available.
      if (withSources) {
        inSchema(retrieveSourcesStep(this@MysqlBaseIntrospector, this))
      }
      else if (!parametersTableExists) {
        inSchema(retrieveRoutineSourcesStep(this@MysqlBaseIntrospector, this))
      }
    }

    /**
     * Routine grants and column grants are collected into one list and merged into `schema.grants`
     * once.
     */
    fun retrieveGrants(schema: S) {
      val newGrant = mutableListOf<MysqlObjectGrant>()
      retrieveRoutineGrants(schema, newGrant)
      retrieveColumnGrants(schema, newGrant)
      schema.grants = schema.grants.with(newGrant)
    }

    /**
     * The check, key, foreign-key and index families of every table stay open across all three
     * queries, because one step may add elements that another step fills in. Partitions run after
     * the bracket with their own bracket.
     */
    open fun retrieveTableDetails(schema: S) {
      schema.tables.forEach {
        it.checks.handleSync()
        it.keys.handleSync()
        it.foreignKeys.handleSync()
        it.indices.handleSync()
      }
      // Indices, constraints and constraint columns run in this order because the
      // constraint-column step fills in foreign keys created by the constraints step.
      retrieveIndices(schema)
      retrieveTableConstraints(schema)
      retrieveTableConstraintColumns(schema)
      schema.tables.forEach {
        it.checks.cancelSync()
        it.keys.cancelSync()
        it.foreignKeys.cancelSync()
        it.indices.cancelSync()
      }
      retrievePartitions(schema)
    }

    /**
     * Tables and views are synced together, because `applyTable` may put a row into either family.
     */
    fun retrieveTables(schema: MysqlBaseSchema) {
      reportRetrieving("tables and views", "introspection.retrieve.tablesViews")
      schema.tables.handleSync()
      schema.views.handleSync()
      continueOnDbError {
        MysqlBaseIntroQueries.processTablesAndViews(transaction, schema, tablesAndViewsAction(this, schema))
      }
      schema.tables.cancelSync()
      schema.views.cancelSync()
    }

    /**
     * The partition and subpartition families of every table are opened before the single
     * subpartition query and closed after it.
     */
    private fun retrievePartitions(schema: MysqlBaseSchema) {
      reportRetrieving("partitions", "introspection.retrieve.objects.partition")
      for (t in schema.tables) {
        t.partitions.handleSync()
        t.partitions.forEach { it.subpartitions.handleSync() }
      }
      continueOnDbError {
        val tableCache = NameCache<BasicModNamedElement>()
        MysqlBaseIntroQueries.processSubpartitions(transaction, schema, partitionAction(tableCache, schema))
      }
      for (t in schema.tables) {
        t.partitions.cancelSync()
        t.partitions.forEach { it.subpartitions.cancelSync() }
      }
      // A table left with no partitions after the sync has its partition and subpartition methods
      // and expressions cleared.
      schema.tables.forEach {
        if (it.partitions.isEmpty()) {
          it.partitionMethod = null
          it.subpartitionMethod = null
          it.partitionExpression = null
          it.subpartitionExpression = null
        }
      }
    }


    /**
     * Turns column-level table grants into a plain permission plus a set of column positions, and
     * lowercases the permission of every other grant.
     */
    private fun fixTableGrants(schema: MysqlBaseSchema) {
      reportRetrieving("permissions", "introspection.retrieve.objectPermissions")
      val namingService = NamingServices.getNamingService(dbms)
      val lexer = sqlHelper.createLexer()
      val cache = NameCache<BasicModNamedElement>()
      // A grant counts as column-level when its kind is NONE, it is not a sub-grant and its
      // permission text holds '(' e.g. "SELECT (a, `b`)".
      schema.grants = schema.grants.with(schema.grants.map { g ->
        val columnLevel = g.kind == ObjectKind.NONE && !g.isSub && g.permission.contains('(')
        val permission: String?
        val subs: BitSet?
        if (columnLevel) {
          // The lexer skips tokens up to the first left parenthesis, so the permission becomes the
          // trimmed text before it, e.g. "SELECT".
          lexer.start(g.permission)
          while (lexer.tokenType != null && lexer.tokenType != SqlTokens.SQL_LEFT_PAREN) {
            lexer.advance()
          }
          permission = g.permission.substring(0, lexer.tokenStart).trim()
          subs = BitSet()
          //find table
          val table: MysqlBaseLikeTable = findCachedTable(cache, g.name, schema) ?: return@map g
          // When the table or view is not found, the lambda returns the original grant, so neither
          // columns nor lower case are applied to it.
          lexer.advance()
          var prev = lexer.tokenStart
          // Each comma, right parenthesis or end of input (null token) closes one column name, so
          // a list without a closing parenthesis still yields its last name.
          loop@do {
            val tokenType = lexer.tokenType
            when (tokenType) {
              null, SqlTokens.SQL_COMMA, SqlTokens.SQL_RIGHT_PAREN -> {
                // Names are unquoted by the dialect naming service, and names that match no column
                // of the table set no bit.
                val name = namingService.unquoteIdentifier(g.permission.substring(prev, lexer.tokenStart).trim())
                table.columns[name]?.let { subs.set(it.position.toInt()) }
                if (tokenType != SqlTokens.SQL_COMMA) break@loop
                // The next name starts after the comma token, so spaces after the comma are
                // removed by the trim.
                prev = lexer.tokenEnd
              }
            }
            lexer.advance()
          }
          while (true)
        }
        else {
          permission = g.permission
          subs = null
        }
        // The result keeps the grant's name, kind, grantee, host and state. Only the permission
        // (in lower case) and the column set are replaced.
        MysqlObjectGrant(
          g.name,
          g.kind,
          subs,
          g.grantee,
          g.host,
          StringUtil.toLowerCase(permission),
          g.state
        )
      })
    }

    /**
     * The cache holds only the last table or view looked up, which spares repeated lookups while
     * consecutive grants name the same table.
     */
    private fun findCachedTable(
      cache: NameCache<BasicModNamedElement>,
      name: String,
      schema: MysqlBaseSchema,
    ): MysqlBaseLikeTable? {
      cache.v?.let {
        if (it.name == name) return it as MysqlBaseLikeTable
      }
      // Tables are searched before views. A miss stores null in the cache, so the next call looks
      // the name up again.
      val table = schema.tables[name] as MysqlBaseLikeTable? ?: schema.views[name] as MysqlBaseLikeTable?
      cache.v = table
      return table
    }

    /**
     * A "SYSTEM VIEW" becomes a view only when its source can be read, otherwise a table. Any
     * other type containing "VIEW" becomes a view, e.g. "VIEW" goes to views and "BASE TABLE" goes
     * to tables.
     */
    open fun applyTable(schema: MysqlBaseSchema, t: Table): MysqlBaseLikeTable {
      val type: String = t.table_type
      var isView: Boolean
      val src: CompositeText?
      // a system view is treated as a view only when its source can be retrieved
      val isSystemView = type == "SYSTEM VIEW"
      if (isSystemView) {
        src = retrieveViewSources(schema, ObjectPaths.of(schema).append(t.table_name, ObjectKind.TABLE), t.table_name)
        isView = src != null
      }
      else {
        src = null
        isView = type.contains("VIEW")
      }
      val table = (if (isView) schema.views else schema.tables).createOrGet(t.table_name) as MysqlBaseLikeTable
      // A table is marked system when it is a system view or its type contains "system" in any
      // case, except "SYSTEM VERSIONED", which is not system.
      table.isSystem = isSystemView ||
                       !type.equals("SYSTEM VERSIONED", true) && StringUtil.containsIgnoreCase(type, "SYSTEM")
      // Empty comments become null. A view whose comment is exactly "VIEW" also gets a null
      // comment.
      table.comment = t.table_comment.nullize().let { if (it == null || isView && it == "VIEW") null else it }
      if (table is MysqlBaseTable) {
        // A system view stored as a table with no reported engine gets the engine "memory". Engine
        // names are interned.
        table.engine = (t.engine ?: if (isSystemView) "memory" else null)?.let { dbIntern(it) }
        table.collationRef = BasicNameReference.create(t.table_collation)
        table.options = parseCreateOptions(t.create_options)
      }
      if (table is MysqlBaseView && isSystemView) {
        table.sourceText = src
      }
      return table
    }


    /**
     * Options are split on single spaces with empty pieces dropped, and sorted with
     * `optionComparator` when there are two or more, e.g. "row_format=DYNAMIC partitioned" gives
     * two sorted entries.
     */
    private fun parseCreateOptions(t: String): List<NameValue> {
      val list = t.split(' ').filter { it.isNotEmpty() }.map { NameValue(it) }.toMutableList()
      if (list.size > 1) list.sortWith(optionComparator)
      return list
    }


    /**
     * `indexAction` gathers consecutive rows of one index into `idxCols` and tracks the current
     * index in `idxCache`.
     */
    private fun retrieveIndices(schema: MysqlBaseSchema) {
      reportRetrieving(ObjectKind.INDEX)
      continueOnDbError {
        val tableCache = NameCache<BasicModNamedElement>()
        val idxCache = NameCache<BasicModNamedElement>()
        val idxCols = mutableListOf<IndexColumn>()
        MysqlBaseIntroQueries.processIndices(transaction, schema, indexAction(tableCache, idxCache, idxCols, this, schema))
        // The last index has no following row to finish it, so it is set up here from the
        // remaining buffer.
        setUpIdx(idxCache.v as MysqlBaseIndex?, idxCols)
      }
    }

    /**
     * Expression key parts are shown in parentheses, with escaped single quotes unescaped first.
     */
    private fun getCleanedUpExpression(col: IndexColumn) = col.expression?.let { "(${StringUtil.unescapeChar(it, '\'')})" }

    /**
     * When an index is given, `idxCols` must be non-empty, because `first()` supplies the
     * uniqueness, type and comment. The buffer is cleared whether or not an index is given.
     */
    fun setUpIdx(index: MysqlBaseIndex?, idxCols: MutableList<IndexColumn>) {
      if (index != null) {
        val idx = idxCols.first()
        index.isUnique = !idx.non_unique
        // A key part without a column name is stored as a fixed leading character followed by its
        // parenthesized expression.
        index.colNames = idxCols.map { it.column_name ?: (27.toChar().toString() + (getCleanedUpExpression(it) ?: "")) }
        // Missing prefix lengths become -1, and the list is kept only if some part has a prefix,
        // e.g. [10, null] gives [10, -1] and [null, null] gives an empty list. SPATIAL indexes
        // always get an empty list.
        index.prefixLengths = if (idx.index_type == "SPATIAL")
          emptyList()
        else
          idxCols.map { it.sub_part ?: -1 }.let { if (it.any { part -> part != -1 }) it else emptyList() }
        // Only columns accepted by `reverseColumnFilter` are listed, in order, and duplicates and
        // expression parts are left out.
        index.reverseColNames =
          idxCols.asSequence().filter(reverseColumnFilter).mapNotNullTo(LinkedHashSet()) { it.column_name }
        index.type = idx.index_type?.let { StringUtil.toLowerCase(it) }?.let { dbIntern(it) }
        index.comment = idx.index_comment
      }
      idxCols.clear()
    }

    /**
     * Cascade rules are compared in lower case. Anything other than set default, cascade or set
     * null, e.g. RESTRICT, maps to no_action.
     */
    fun asCascadeRule(s: String?): CascadeRule = when (StringUtil.toLowerCase(s)) {
      "set default" -> CascadeRule.set_default
      "cascade" -> CascadeRule.cascade
      "set null" -> CascadeRule.set_null
      else -> CascadeRule.no_action
    }

    /**
     * `constraintAction` groups foreign keys and checks by the schema of their constraint. Each
     * group then gets its own detail query, and schemas that cannot be resolved are skipped.
     */
    private fun retrieveTableConstraints(schema: MysqlBaseSchema) {
      reportRetrieving("constraints", "introspection.retrieve.constraints")
      continueOnDbError {
        val fkMap = mutableMapOf<String, MultiMap<String, MysqlBaseForeignKey>>()
        val ckMap = mutableMapOf<String, MultiMap<String, MysqlBaseCheck>>()
        val tableCache = NameCache<BasicModNamedElement>()
        MysqlBaseIntroQueries.processConstraints(
          transaction,
          schema,
          hasChecks,
          constraintAction(tableCache, this@MysqlBaseIntrospector, schema, fkMap, ckMap)
        )
        fkMap.forEach { (conSc, fks) -> getSchema(conSc)?.let { retrieveForeignKeyDetails(it, fks) } }
        ckMap.forEach { (conSc, chks) -> getSchema(conSc)?.let { retrieveCheckDetails(it, chks) } }
      }
    }

    private fun retrieveForeignKeyDetails(conSchema: MysqlBaseSchema, fks: MultiMap<String, MysqlBaseForeignKey>) {
      MysqlBaseIntroQueries.processForeignKeys(transaction, conSchema, foreignKeyAction(fks, this))
    }

    private fun retrieveCheckDetails(conSchema: MysqlBaseSchema, chks: MultiMap<String, MysqlBaseCheck>) {
      MysqlBaseIntroQueries.processCheckConstraints(transaction, conSchema, checkAction(chks, this))
    }

    /**
     * Stores the check clause, with one outer pair of parentheses removed for MySQL servers. A
     * missing clause gives a null predicate.
     */
    open fun applyCheck(check: MysqlBaseCheck, ck: CheckConstraint) {
      check.predicate = ck.check_clause?.let { cleanupCheckPredicate(it) }
    }

    /**
     * The current schema is matched by name first. Otherwise the name is looked up among the
     * sibling schemas of the parent family.
     */
    private fun getSchema(conSc: String): MysqlBaseSchema? {
      return schema.let { if (it.name == conSc) it else null }
             ?: schema.parentFamily?.get(conSc) as MysqlBaseSchema?
    }

    /**
     * Only servers in the MySQL set lose one outer pair of parentheses, e.g. "(a > 0)" gives "a >
     * 0".
     */
    private fun cleanupCheckPredicate(pred: String): String {
      return if (dbms.`in`(Dbms.MYSQL.hSet) && pred.startsWith('(') && pred.endsWith(')')) {
        pred.substring(1, pred.lastIndex)
      }
      else pred
    }

    /**
     * `constraintColumnAction` buffers the columns of the current constraint in `conCols` and
     * tracks that constraint in `conCache`. The last constraint is finished after the query.
     */
    private fun retrieveTableConstraintColumns(schema: MysqlBaseSchema) {
      reportRetrieving("constraint columns", "introspection.retrieve.constraintColumns")
      for (t in schema.tables) {
        t.foreignKeys.handleSync()
      }
      continueOnDbError {
        val tableCache = NameCache<BasicModNamedElement>()
        val conCache = NameCache<BasicModNamedElement>()
        val conCols = mutableListOf<ConstraintColumn>()
        MysqlBaseIntroQueries.processConstraintColumns(transaction, schema, constraintColumnAction(tableCache, conCache, conCols, this, schema))
        setUpConstraint(conCache.v as MysqlBaseForeignKey?, conCols)
      }
      for (t in schema.tables) {
        t.foreignKeys.cancelSync()
      }
    }


    /**
     * The referenced schema and table names come from the first column row, with casing matched
     * against the existing model. The buffer is always cleared.
     */
    fun setUpConstraint(con: MysqlBaseForeignKey?, cols: MutableList<ConstraintColumn>) {
      con?.apply {
        val f = cols.firstOrNull()
        // The referenced table name is matched only against tables of the referenced schema, when
        // that schema resolves to a MySQL schema.
        refTableRef = BasicParentReference.create(
          fixCasing(f?.referenced_table_schema, schema!!.parentFamily),
          BasicNameReference.create(fixCasing(f?.referenced_table_name, (refSchema as? MysqlBaseSchema)?.tables))
        )
        val columns = refTable?.columns
        // Rows whose referenced column name is null are dropped from `refColNames` by
        // `mapNotNull`. `colNames` keeps every row.
        refColNames = cols.mapNotNull { fixCasing(it.referenced_column_name, columns) }
        colNames = cols.map { it.column_name }
      }
      cols.clear()
    }

    /**
     * Changes the array in place and returns the same array. With no family, the names stay as
     * they are.
     */
    private fun fixCasing(names: Array<String>, family: NamingFamily<*>?): Array<String> {
      if (family == null) return names
      for (i in names.indices) {
        names[i] = fixCasing(names[i], family)!!
      }
      return names
    }

    /**
     * Returns the model's spelling of a name when either lookup finds an element. Otherwise the
     * given name is returned unchanged, and null stays null.
     */
    private fun fixCasing(name: String?, family: NamingFamily<*>?): String? {
      if (family == null || name == null) return name
      val element = family[name] ?: family[name, false]
      return element?.name ?: name
    }

    /**
     * Reads one name per line, unescapes each line and interns it. A null input gives an empty
     * array.
     */
    private fun splitColNames(cn: String?): Array<String?> {
      if (cn == null) return arrayOf()
      return StringUtil.splitByLines(cn).map { ln -> ln?.let { dbIntern(StringUtil.unescapeStringCharacters(it)) } }.toTypedArray()
    }


    fun retrieveRoutines(schema: MysqlBaseSchema) {
      reportRetrieving(ObjectKind.ROUTINE)
      schema.routines.handleSync()
      continueOnDbError {
        MysqlBaseIntroQueries.processRoutines(transaction, schema, routineAction(this, schema, this@MysqlBaseIntrospector))
      }
      schema.routines.cancelSync()
    }


    /**
     * Routines are matched on both name and kind, so a procedure and a function with the same name
     * are separate elements. A found routine is kept through `resetSyncPending`.
     */
    fun createOrGet(family: ModNamingFamily<out MysqlBaseRoutine>, name: String, type: DasRoutine.Kind): MysqlBaseRoutine {
      val routine = family.find(routineMatcher(name, type))
      if (routine != null) {
        routine.resetSyncPending()
        return routine
      }
      else {
        val element = family.createNewOne() as MysqlBaseRoutine
        element.name = name
        element.routineKind = type
        return element
      }
    }

    /**
     * The arguments of every routine are opened first. Each function gets its return argument
     * before the catalog rows are applied, so it stays even when no parameter rows come back.
     */
    fun retrieveRoutineParameters(schema: MysqlBaseSchema) {
      reportRetrieving(ObjectKind.ARGUMENT)
      schema.routines.forEach { r -> r.arguments.handleSync() }
      schema.routines.forEach { if (it.routineKind == DasRoutine.Kind.FUNCTION) it.createOrGetReturnArgument() }
      retrieveRoutineParametersFromInformationSchema(schema)
      schema.routines.forEach { r -> r.arguments.cancelSync() }
    }

    private fun retrieveRoutineParametersFromInformationSchema(schema: MysqlBaseSchema) {
      continueOnDbError {
        val routineCache = NameCache<BasicModNamedElement>()
        MysqlBaseIntroQueries.processRoutineParams(transaction, schema, routineParamAction(routineCache, schema))
      }
    }

    /**
     * Each table with a qualifying source is read, parsed and applied inside its own
     * `continueOnDbError`, so one failing source does not stop the loop.
     */
    fun retrieveInfoFromTableSrc(schema: MysqlBaseSchema) {
      // errors are handled per table, so one failing source doesn't stop the loop
      for (table in schema.tables) {
        if (shouldRetrieveTableSrc(table)) {
          continueOnDbError {
            MysqlBaseIntroQueries.retrieveOneTableSource(transaction, table)
              ?.let { getCreate(replaceBin(it), ObjectPaths.of(table)) }
              ?.also { retrieveInfoFromTableSrc(table, it) }
          }
        }
      }
    }

    /**
     * Overridable hook. Here it fills generated columns from the parsed source only while
     * `genFromSrc` is true.
     */
    protected open fun retrieveInfoFromTableSrc(table: MysqlBaseTable, sql: SqlCreateStatement) {
      if (genFromSrc) {
        retrieveColumnGenExprFromTableSrc(table, sql)
      }
    }

    /**
     * True only when `genFromSrc` is set and the table has a column accepted by
     * `genExprColumnFilter`.
     */
    protected open fun shouldRetrieveTableSrc(table: MysqlBaseTable): Boolean {
      if ((genFromSrc)) {
        if (table.columns.find(genExprColumnFilter) != null) {
          return true
        }
      }
      return false
    }

    /**
     * Decides whether `process` runs the table-source step at all. This base version follows
     * `genFromSrc`.
     */
    protected open fun shouldRetrieveTableSrc(): Boolean {
      if ((genFromSrc)) {
        return true
      }
      return false
    }

    /**
     * Column definitions in the parsed CREATE TABLE are matched to model columns by
     * `columnTargetFilter`. Definitions without a match are skipped, and the builder fills each
     * matched column from its definition.
     */
    private fun retrieveColumnGenExprFromTableSrc(table: MysqlBaseTable, sql: SqlCreateStatement) {
      sql.getDasChildren(ObjectKind.COLUMN)
        .filterIsInstance<SqlColumnDefinition>()
        .forEach { c ->
          val column = table.columns.find(columnTargetFilter(c)) as MysqlBaseTableColumn? ?: return@forEach
          sqlHelper.builder.build(column, c, sqlHelper.builderContext)
        }
    }


    /**
     * Columns and auto-increment values share `tableCache`, and the column query also needs the
     * root. Columns of both tables and views stay open across both queries.
     */
    fun retrieveColumns(schema: MysqlBaseSchema) {
      reportRetrieving(ObjectKind.COLUMN)
      val tableCache = NameCache<BasicModNamedElement>()
      val tables = schema.tables
      val views = schema.views
      val root = schema.root!!
      for (t in tables) t.columns.handleSync()
      for (v in views) v.columns.handleSync()
      continueOnDbError {
        MysqlBaseIntroQueries.processColumns(transaction, root, schema, columnAction(tableCache, tables, views, this))
      }
      continueOnDbError {
        MysqlBaseIntroQueries.processAutoIncrements(transaction, schema, autoIncrementAction(tableCache, tables))
      }
      for (t in tables) t.columns.cancelSync()
      for (v in views) v.columns.cancelSync()
    }

    open fun applyColumn(table: MysqlBaseLikeTable, c: Column): MysqlBaseLikeColumn {
      // The column is renewed at its ordinal position under its name.
      val column = table.columns.renewAt(c.ordinal_position, c.column_name) as MysqlBaseLikeColumn
      // Only is_nullable exactly "YES" allows nulls; any other value, null included, sets
      // `notNull`.
      column.notNull = c.is_nullable != "YES"
      val type = DataTypeFactory.of(c.column_type)
      column.dasType = DasUnresolvedTypeReference.of(type)
      column.comment = c.column_comment.nullize()
      if (column is MysqlBaseTableColumn) {
        column.columnKind = getColumnKind(c.extra)
        column.onUpdate = getOnUpdate(c.extra)?.let { dbIntern(it) }
        // The reference to the table's collation, or the schema's when the table has none, serves
        // as the default.
        val defaultCollation = (column.parent!!.collationRef ?: column.parent!!.schema!!.collationRef)?.name
        // A collation equal to that default is not stored, e.g. a column in utf8mb4_general_ci
        // inside a utf8mb4_general_ci table gets a null reference.
        column.collationRef = BasicNameReference.create(c.collation_name?.takeIf { it != defaultCollation })
        column.defaultExpression = getDefaultExpression(column, c)
        // An auto-increment column keeps its current counter, or gets 1 when it has none. Other
        // columns get null.
        column.autoIncrement = if (isAutoIncrement(c)) column.autoIncrement ?: BigInteger.ONE else null
        // A column is hidden when extra contains "invisible" in any case. A null extra means
        // visible.
        column.isHidden = c.extra?.contains("invisible", true) ?: false
      }
      return column
    }

    /**
     * Returns group 1 of the first `ON_UPDATE` match in extra, or null when extra is null or
     * nothing matches.
     */
    private fun getOnUpdate(extra: String?): String? {
      if (extra == null) return null
      val matcher = ON_UPDATE.matcher(extra)
      if (!matcher.find()) return null
      return matcher.group(1)
    }

    /**
     * Matching is case-sensitive and checked in order, e.g. "VIRTUAL GENERATED" gives virtual,
     * "STORED GENERATED" gives stored, a bare "VIRTUAL" gives virtual, and "auto_increment" gives
     * normal.
     */
    private fun getColumnKind(extra: String?): ColumnKind {
      if (extra == null) return ColumnKind.NORMAL
      if (extra.contains("VIRTUAL GENERATED")) {
        return ColumnKind.GENERATED_VIRTUAL
      }
      if (extra.contains("STORED GENERATED")) {
        return ColumnKind.GENERATED_STORED
      }
      return if (extra.contains("VIRTUAL")) ColumnKind.GENERATED_VIRTUAL else ColumnKind.NORMAL
    }


    /**
     * The whole extra value must equal auto_increment, ignoring case, e.g. "auto_increment
     * invisible" is not counted.
     */
    private fun isAutoIncrement(c: Column): Boolean {
      return c.extra.equals("auto_increment", true)
    }

    /**
     * A generation expression wins. Otherwise a default flagged DEFAULT_GENERATED that does not
     * start with CURRENT_TIMESTAMP is taken as an expression and wrapped in parentheses, e.g.
     * rand() gives (rand()).
     */
    private fun getDefaultExpression(column: MysqlBaseLikeColumn, c: Column): String? {
      var gen = c.generation_expression?.let { replaceBin(it) }?.nullize()
      if (gen == null) {
        val cd = c.column_default
        if (cd != null) {
          val extra = c.extra ?: ""
          gen = (if (!StringUtil.startsWithIgnoreCase(cd, "CURRENT_TIMESTAMP") && extra.contains("DEFAULT_GENERATED")) cd else null)
            ?.nullize()?.let { "($it)" }
        }
      }
      // Both kinds of expression pass through `unescape` only when `unescapeGenExpr` is set.
      gen?.let { return if (unescapeGenExpr) unescape(it) else it }
      val def = c.column_default
      // Here literal defaults are not quoted by the server, so they are formatted by column type.
      // View columns get no default at all.
      return if (!defProperlyQuoted && def != null) {
        if (column !is MysqlBaseTableColumn) return null
        val typeName = getTypeName(column.dasType)
        // Any type name ending in int counts, e.g. tinyint and bigint.
        val isInt = typeName.endsWith("int")
        val noQuote = isInt || column.isComputed ||
                      typeName == "bit" ||
                      typeName == "double" ||
                      typeName == "float" ||
                      typeName == "decimal" ||
                      typeName.endsWith("binary") ||
                      StringUtil.startsWithIgnoreCase(def, "CURRENT_TIMESTAMP") && (typeName.startsWith("datetime") || typeName.startsWith("timestamp"))
        // Integer defaults go through `trimLeadingZeroes`. Types listed above stay raw, and all
        // others are quoted, e.g. a varchar default abc gives 'abc'.
        if (isInt) def.trimLeadingZeroes() else if (!noQuote) quote(def) else def
      }
      else {
        // With server-side quoting, a default of "NULL" means no default, and other values only
        // have their control characters escaped.
        if (def == "NULL") null else def?.let { replaceBin(it) }
      }
    }


    /**
     * Returns group 1 of `TRIM_ZEROES` when the whole string matches, and the string unchanged
     * otherwise.
     */
    private fun String.trimLeadingZeroes(): String {
      val m = TRIM_ZEROES.matcher(this)
      return if (m.matches()) m.group(1) else this
    }


    /**
     * Backspace, the 0x1A character and NUL are written as backslash escapes.
     */
    private fun replaceBin(str: String): String =
      StringUtil.replace(str, listOf("\b", "\u001A", "\u0000"), listOf("\\b", "\\Z", "\\0"))


    /**
     * Removes the backslash only before a quote or a backslash, e.g. \' gives ' and \\ gives \,
     * while \n stays \n. A lone trailing backslash is kept.
     */
    private fun unescape(str: String): String {
      val buf = StringBuilder()
      val last = str.length - 1
      var i = 0
      while (i <= last) {
        var ch = str[i]
        if (ch == '\\' && i != last) {
          ch = str[++i]
          if (ch != '\'' && ch != '\\') {
            buf.append('\\')
          }
        }
        buf.append(ch)
        i++
      }
      return buf.toString()
    }

    /**
     * Views that `viewAction` puts into `bugged` get their source read again one view at a time,
     * and a failed read leaves a null source.
     */
    fun retrieveViewSources(schema: MysqlBaseSchema) {
      reportRetrieving("view sources", "introspection.retrieve.view.sources")
      continueOnDbError {
        val bugged = mutableListOf<MysqlBaseView>()
        MysqlBaseIntroQueries.processViews(transaction, schema, viewAction(schema, this@MysqlBaseIntrospector, bugged))
        bugged.forEach {
          val p = ObjectPaths.of(it)
          it.sourceText = retrieveViewSources(schema, p, it.name)
        }
      }
    }

    /**
     * Sources are read per routine when there is no parameters table or `circumventDbe5060` is
     * set. Otherwise one bulk query applies them through `routineSourceAction`.
     */
    fun retrieveRoutineSources(schema: MysqlBaseSchema) {
      reportRetrieving("routine sources", "introspection.retrieve.routine.sources")
      if (!parametersTableExists) {
        schema.routines.forEach { retrieveBuggedRoutineSources(it) }
      }
      else if (circumventDbe5060) {
        reportRetrieving("routine sources (circumventing MySQL bugs)", "introspection.retrieve.routine.sources")
        schema.routines.forEach { retrieveBuggedRoutineSources(it) }
      }
      else {
        continueOnDbError {
          MysqlBaseIntroQueries.processRoutineSources(transaction, schema, routineSourceAction(schema))
        }
      }
    }

    /**
     * Arguments are renewed at 1-based positions from the parsed statement, after the return
     * argument for functions. With no source or no procedure-like create, only the return argument
     * is kept.
     */
    private fun retrieveRoutineParametersFromSource(routine: MysqlBaseRoutine, src: String?) {
      val statement = src?.let { getCreate(it, ObjectPaths.of(routine)) as? SqlCreateProcedureStatement }
      routine.arguments.handleSync()
      if (routine.routineKind == DasRoutine.Kind.FUNCTION) {
        routine.createOrGetReturnArgument()
      }
      statement?.arguments?.forEachIndexed { i, a ->
        sqlHelper.builder.build(routine.arguments.renewAt((i + 1).toShort(), a.name), a, sqlHelper.builderContext)
      }
      routine.arguments.cancelSync()
    }

    /**
     * Trigger sources are read per trigger while `circumventDbe5060` is set, otherwise with one
     * bulk query that shares a table cache.
     */
    fun retrieveTriggerSources(schema: MysqlBaseSchema) {
      reportRetrieving("trigger sources", "introspection.retrieve.trigger.sources")
      if (circumventDbe5060) {
        reportRetrieving("trigger sources (circumventing MySQL bugs)", "introspection.retrieve.trigger.sources")
        for (table in schema.tables) {
          for (trigger in table.triggers) {
            retrieveBuggedTriggerSources(trigger)
          }
        }
      }
      else {
        continueOnDbError {
          val tableCache = NameCache<BasicModNamedElement>()
          MysqlBaseIntroQueries.processTriggerSources(transaction, schema, triggerSourceAction(tableCache, schema))
        }
      }
    }

    /**
     * Event sources follow the same choice between per-event reads and a bulk query as trigger
     * sources.
     */
    fun retrieveEventSources(schema: MysqlBaseSchema) {
      reportRetrieving("event sources", "introspection.retrieve.event.sources")
      if (circumventDbe5060) {
        reportRetrieving("event sources (circumventing MySQL bugs)", "introspection.retrieve.event.sources")
        schema.events.forEach { retrieveBuggedEventSources(it) }
      }
      else {
        continueOnDbError {
          MysqlBaseIntroQueries.processEventSources(transaction, schema, eventSourceAction(schema))
        }
      }
    }

    /**
     * Reads one routine's CREATE text, stores its body as original text and, when there is no
     * parameters table, also takes the parameters from that text.
     */
    private fun retrieveBuggedRoutineSources(routine: MysqlBaseRoutine) {
      continueOnDbError {
        val stmt = MysqlBaseIntroQueries.retrieveOneRoutineSource(transaction, routine)
        val body = stmt?.let { getBody(it, ObjectPaths.of(routine)) }
        if (!parametersTableExists) {
          retrieveRoutineParametersFromSource(routine, stmt)
        }
        routine.sourceText = body?.let { toCompositeText(it, CompositeText.Kind.ORIGINAL_TEXT) }
      }
    }

    /**
     * A failed read or parse leaves the trigger's source null. Errors are passed over by
     * `continueOnDbError`.
     */
    private fun retrieveBuggedTriggerSources(trigger: MysqlBaseTrigger) {
      continueOnDbError {
        val p = ObjectPaths.of(trigger)
        trigger.sourceText = MysqlBaseIntroQueries.retrieveOneTriggerSource(transaction, trigger)
          ?.let { getBody(it, p) }
          ?.let { src -> toCompositeText(src, CompositeText.Kind.ORIGINAL_TEXT) }
      }
    }

    private fun retrieveViewSources(sc: MysqlBaseSchema, p: ObjectPath, name: String): CompositeText? =
      continueOnDbError { MysqlBaseIntroQueries.retrieveOneViewSource(transaction, sc, name, true)?.let { getViewBody(it, p) } }
        ?.let { toCompositeText(it, CompositeText.Kind.DECOMPILED_TEXT) }

    private fun retrieveBuggedEventSources(event: MysqlBaseEvent) {
      continueOnDbError {
        event.sourceText = MysqlBaseIntroQueries.retrieveOneEventSource(transaction, event)
          ?.let { getBody(it, ObjectPaths.of(event)) }
          ?.let { src -> toCompositeText(src, CompositeText.Kind.ORIGINAL_TEXT) }
      }
    }

    /**
     * Needs a CREATE VIEW statement with a query expression. Otherwise it logs a warning and
     * returns null.
     */
    private fun getViewBody(src: String, p: ObjectPath): String? {
      val statement = getCreate(src, p) as? SqlCreateViewStatement ?: return null
      val body = statement.queryExpression ?: let {
        log.warn("No body found for ${p.displayName}")
        return null
      }
      return body.text
    }

    /**
     * Takes the first nested SQL statement of the parsed create as the body. When none exists it
     * logs a warning and returns null.
     */
    private fun getBody(src: String, p: ObjectPath): String? {
      val create = getCreate(src, p) ?: return null
      val body = PsiTreeUtil.getChildOfType(create, SqlStatement::class.java) ?: let {
        log.warn("No body found for ${p.displayName}")
        return null
      }
      return body.text
    }


    /**
     * Only the first CREATE statement parsed from the source is used. An empty result makes
     * `first()` throw, which the generic handler turns into null.
     */
    private fun getCreate(src: String, p: ObjectPath): SqlCreateStatement? {
      val parsed = try {
        sqlHelper.statements(src, SqlCreateStatement::class.java).first()
      }
      catch (pce: ProcessCanceledException) {
        // Cancellation is rethrown so the progress system can stop introspection.
        throw pce
      }
      catch (e: Exception) {
        // In unit-test mode a parse failure is also logged as an error, in addition to the warning
        // logged every time.
        if (ApplicationManager.getApplication().isUnitTestMode) {
          log.error(e)
        }
        log.warn("Failed to parse sources", e)
        null
      }
      val statement = parsed ?: run {
        log.warn("No create found for ${p.displayName}")
        return null
      }
      return statement
    }

    /**
     * The trigger family of every table is opened before the single trigger query and closed after
     * it.
     */
    fun retrieveTriggers(schema: MysqlBaseSchema) {
      reportRetrieving(ObjectKind.TRIGGER)
      for (t in schema.tables) {
        t.triggers.handleSync()
      }
      continueOnDbError {
        val tableCache = NameCache<BasicModNamedElement>()
        MysqlBaseIntroQueries.processTriggers(transaction, schema, triggerAction(tableCache, schema, this@MysqlBaseIntrospector))
      }
      for (t in schema.tables) {
        t.triggers.cancelSync()
      }
    }

    private fun retrieveRoutineGrants(schema: MysqlBaseSchema, newGrants: MutableList<MysqlObjectGrant>) {
      reportRetrieving("routine permissions", "introspection.retrieve.objectPermissions")
      continueOnDbError {
        MysqlBaseIntroQueries.processRoutineGrants(transaction, schema, routineGrantAction(this@MysqlBaseIntrospector, newGrants))
      }
    }

    /**
     * `columnGrantAction` merges consecutive rows of one grant into `priv` and records their
     * columns in the `cols` bit set. `key` and `isGrantable` carry the current grant between rows.
     */
    private fun retrieveColumnGrants(schema: MysqlBaseSchema, newGrants: MutableList<MysqlObjectGrant>) {
      reportRetrieving("column permissions", "introspection.retrieve.objectPermissions")
      continueOnDbError {
        val key = Ref(listOf(""))
        val priv = Ref<MysqlObjectGrant>()
        val isGrantable = Ref.create(false)
        val cols = BitSet()
        val tableCache = NameCache<BasicModNamedElement>()
        MysqlBaseIntroQueries.processColumnGrants(transaction, schema, columnGrantAction(key, priv, this@MysqlBaseIntrospector, newGrants, cols, isGrantable, tableCache, schema))
        // The last pending grant has no following row to flush it, so it is added here with the
        // collected columns.
        priv.get()?.let {
          newGrants.appendPrivilege(MysqlObjectGrantController.withPermission(it, it.permission, cols, Grants.State.GRANT), isGrantable.get())
        }
      }
    }

    /**
     * The events family is always opened and closed. The query runs only while the scheduler is
     * enabled.
     */
    fun retrieveEvents(schema: MysqlBaseSchema) {
      reportRetrieving(ObjectKind.SCHEDULED_EVENT)
      schema.events.handleSync()
      if (schedulerEnabled) {
        continueOnDbError {
          MysqlBaseIntroQueries.processEvents(transaction, schema, eventAction(schema, this@MysqlBaseIntrospector, this))
        }
      }
      schema.events.cancelSync()
    }

    /**
     * The comparison is case-sensitive, and any other value maps to ENABLED, e.g.
     * "slaveside_disabled" in lower case gives ENABLED.
     */
    fun getEventStatus(status: String): MysqlEventStatus = when {
      status.equals("ENABLED", false) -> MysqlEventStatus.ENABLED
      status.equals("DISABLED", false) -> MysqlEventStatus.DISABLED
      status.equals("SLAVESIDE_DISABLED", false) -> MysqlEventStatus.SLAVESIDE_DISABLED
      else -> MysqlEventStatus.ENABLED
    }
  }


  /**
   * Creates introspectors for one MySQL-family dbms and reports which server versions they
   * support.
   */
  class Factory(val dbms: Dbms) : DBIntrospector.Factory {

    object VERSION : PerObjectVersion()

    /**
     * Versions from 5.1 up are supported, and Aurora is accepted at any version.
     */
    override fun isSupported(version: Version): Boolean {
      return version.isOrGreater(5, 1) || dbms == Dbms.MYSQL_AURORA
    }

    override fun getVersion(kind: ObjectKind): Int {
      return VERSION.get(kind)
    }

    /**
     * The outdated check is never supported, whatever element is given.
     */
    override fun isOutdatedCheckSupported(e: BasicElement?): Boolean {
      return false
    }

    /**
     * Uses the dbms passed to this call, not the factory's field, and always builds the base
     * introspector with base root and schema types.
     */
    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector {
      return MysqlBaseIntrospector<MysqlBaseRoot, MysqlBaseSchema>(dbms, project, modelFactory)
    }
  }
}
