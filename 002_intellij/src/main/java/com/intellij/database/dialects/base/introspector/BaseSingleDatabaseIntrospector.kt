/*
 * Holds the state that one refresh and all its retrievers share: the model set by init, the
 * connection set by introspect or retrieveNativeDefinitions, the server version and the error
 * list. init must run first, because root reads the lateinit model, and a connection must be set
 * before inTransaction or initConnectionRelatedState run. Subclasses supply the namespace,
 * server-object and schema steps and the three retriever kinds. The retrievers are inner classes,
 * so each one reaches the introspector's log and source setting through its outer instance.
 */
package com.intellij.database.dialects.base.introspector

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.introspection.DBIntrospectionOptions
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.util.DbUtil
import com.intellij.database.util.TreePattern
import com.intellij.database.util.Version
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import java.sql.Connection
import java.sql.SQLException

/**
 * The base of an introspector for a server with one database and its schemas. A refresh runs [introspect]: connection
 * state, server info, the schema list, the server objects (users, grants...), the database retriever, then each schema
 * in the scope through its schema retriever. Query errors are recorded in [errors] and passed over.
 */
abstract class BaseSingleDatabaseIntrospector<R : BasicModRoot, S : BasicModElement>(
  val nature: BaseIntrospector.Nature,
  val dbms: Dbms,
  val project: Project,
  private val modelFactory: ModelFactory,
) : BaseIntrospector {
  /**
   * javaClass is the runtime class, so log records appear under the concrete dialect's
   * introspector and not under this base.
   */
  protected val log: Logger = Logger.getInstance(javaClass)
  /**
   * Reading it before init throws UninitializedPropertyAccessException; the private setter leaves
   * init as the only place that sets it.
   */
  lateinit var model: BasicModModel
    private set
  /**
   * Null means the whole model: introspect then keeps every schema and passes whole = true.
   */
  private var scope: TreePattern? = null
  /**
   * Set by introspect and by retrieveNativeDefinitions and never cleared; the `!!` uses throw
   * NullPointerException if neither has run.
   */
  private var connection: Connection? = null
  /**
   * Cleared only at the start of introspect, so errors from retrieveNativeDefinitions are added to
   * those of the last refresh.
   */
  private val myErrors = ArrayList<Exception>()

  /**
   * Exposes the same list object, so a caller holding it sees errors added later.
   */
  override val errors: List<Exception>
    get() = myErrors

  /**
   * Stays ZERO until initConnectionRelatedState reads the connection.
   */
  var serverVersion: Version = Version.ZERO
    protected set

  /** Whether view, routine, trigger and event sources are read too (the data source's setting). */
  var withSources: Boolean = false

  /**
   * Built on first use and then kept for the introspector's lifetime.
   */
  val sqlHelper: SqlHelper by lazy { SqlHelper(dbms, project) }

  /**
   * The cast is unchecked because R is erased, so a root of another type fails only where it is
   * later used as R.
   */
  @Suppress("UNCHECKED_CAST")
  protected val root: R
    get() = model.root as R

  /**
   * A model passed in is reused and refreshed in place; null makes an empty one from the factory.
   * Any source-loading setting other than NONE turns withSources on.
   */
  override fun init(model: BasicModModel?, dataSource: LocalDataSource, introspectionScope: TreePattern?): BasicModModel {
    this.model = model ?: modelFactory.createModel(dbms)
    scope = introspectionScope
    withSources = dataSource.sourceLoading != DBIntrospectionOptions.SourceLoading.NONE
    return this.model
  }

  /**
   * The order matters: the version is read before introspectSpecificServerInfo stores it, and
   * schemas are listed before root.schemas is filtered below.
   */
  override fun introspect(connection: Connection) {
    this.connection = connection
    myErrors.clear()
    initConnectionRelatedState()
    // Runs outside the transaction that the catalog steps share.
    introspectSpecificServerInfo(root)
    inTransaction { tran ->
      introspectNamespacesInTran(tran)
      introspectTheServerObjects(tran)
      createDatabaseRetriever(tran, root).process()
      @Suppress("UNCHECKED_CAST")
      val schemas = root.schemas.filter { scope?.containsSchema(it.name) != false } as List<S>
      // whole is true only when there is no scope, even if the scope happens to contain every
      // schema.
      introspectSchemasAuto(tran, schemas, scope == null)
    }
  }

  /**
   * Neither clears errors nor reads the server version; init must have run so that root exists.
   * LinkedHashMap keeps the order in which the retriever adds elements.
   */
  override fun retrieveNativeDefinitions(connection: Connection, kind: ObjectKind, elements: Iterable<BasicElement>): Map<BasicElement, Array<String>> {
    this.connection = connection
    val result = LinkedHashMap<BasicElement, Array<String>>()
    inTransaction { createNativeRetriever(it, root).retrieveNativeDefinitionsFor(kind, elements, result) }
    return result
  }

  /** Reads the server version from the connection. */
  protected open fun initConnectionRelatedState() {
    // Takes the JDBC product version string; `!!` requires a connection.
    serverVersion = Version.parse(connection!!.metaData.databaseProductVersion)
  }

  protected open fun introspectSpecificServerInfo(root: R) {
    // Subclasses that override this should call it too, or root keeps no server version.
    root.serverVersion = serverVersion
  }

  protected abstract fun introspectNamespacesInTran(tran: DBTransaction)

  /** Reads the schema list alone. */
  abstract fun retrieveAndApplySchemas()

  protected abstract fun introspectTheServerObjects(tran: DBTransaction)

  protected abstract fun introspectSchemasAuto(tran: DBTransaction, schemas: List<S>, whole: Boolean)

  protected abstract fun createDatabaseRetriever(transaction: DBTransaction, database: R): BaseDatabaseRetriever<R>

  protected abstract fun createNativeRetriever(transaction: DBTransaction, database: R): BaseNativeRetriever<R>

  protected abstract fun createSchemaRetriever(transaction: DBTransaction, schema: S): AbstractSchemaRetriever<S>

  /**
   * Each call wraps the same connection in a new DBTransaction and returns what block returns.
   */
  fun <T> inTransaction(block: (DBTransaction) -> T): T = block(DBTransaction(connection!!))

  fun inModel(action: (R) -> Unit) = action(root)

  /** Runs [block]; a database error is recorded and gives null. */
  fun <T> continueOnDbError(block: () -> T): T? =
    try {
      // Only SQLException is caught; any other exception reaches the caller.
      block()
    }
    catch (e: SQLException) {
      myErrors.add(e)
      log.warn("Database error: ${e.message}")
      null
    }

  /** Runs [block]; any error but a cancel is recorded with [description] and passed over. */
  fun handleErrors(description: String, block: () -> Unit) {
    try {
      block()
    }
    catch (e: ProcessCanceledException) {
      // ProcessCanceledException is a RuntimeException, so this clause must come before the
      // Exception one, or a cancel would be swallowed and the refresh would go on.
      throw e
    }
    catch (e: Exception) {
      // The description leads the message, so the errors list names the failed step; the original
      // exception is kept as the cause.
      myErrors.add(IllegalStateException("$description: $e", e))
      log.warn("$description failed", e)
    }
  }

  /**
   * Inner classes, so each instance belongs to one introspector and is made by the matching create
   * method with the current transaction.
   */
  abstract inner class BaseDatabaseRetriever<D : BasicModRoot>(val transaction: DBTransaction) {
    abstract fun process()
  }

  abstract inner class BaseNativeRetriever<D : BasicModRoot>(val transaction: DBTransaction) {
    /** Puts the native definition of each of [elements] into [result]. */
    abstract fun retrieveNativeDefinitionsFor(kind: ObjectKind, elements: Iterable<BasicElement>, result: MutableMap<BasicElement, Array<String>>)
  }

  /**
   * log and withSources below delegate to the outer introspector, so they give its current values.
   */
  abstract inner class AbstractSchemaRetriever<T : BasicModElement>(val transaction: DBTransaction, val schema: T) {
    protected val log: Logger
      get() = this@BaseSingleDatabaseIntrospector.log

    val withSources: Boolean
      get() = this@BaseSingleDatabaseIntrospector.withSources

    abstract fun process()

    abstract fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: T): Boolean

    fun inSchema(action: (T) -> Unit) = action(schema)

    /**
     * key is unused; only what and the schema name reach the debug log.
     */
    fun reportRetrieving(what: String, @Suppress("UNUSED_PARAMETER") key: String) = log.debug("Retrieving $what of ${schema.name}")

    /**
     * Logs the kind's plural presentable name.
     */
    fun reportRetrieving(kind: ObjectKind) = reportRetrieving(kind.pluralPresentableName, kind.name())

    fun dbIntern(s: String): String = DbUtil.intern(s)
  }
}
