/*
 * Static helpers for the database tooling. They work out the DBMS and dialect for grid requests,
 * consoles, model objects and files, and they check and open connections. They switch the current
 * schema or database, either through dialect SQL or through JDBC catalog and schema calls. They
 * also pick and build WHERE clause parts that identify rows, and they schedule work on the UI
 * thread or pooled threads. The class extends DbImplUtilCore and hands several lookups to it; its
 * only shared state is constants.
 */
package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.console.ExecutionEnvironmentHelper;
import com.intellij.database.console.JdbcConsoleBase;
import com.intellij.database.console.JdbcDriverManager;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.ColumnRef;
import com.intellij.database.data.types.ColumnRefKt;
import com.intellij.database.data.types.DomainRegistry;
import com.intellij.database.data.types.PredicateValuesKt;
import com.intellij.database.data.types.PredicatesHelperKt;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.SchemaControl;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridUtilCore;
import com.intellij.database.datagrid.JdbcColumnDescriptor;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.extractors.ExtractorsUtil;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.remote.jdbc.LobInfo;
import com.intellij.database.remote.jdbc.RemoteConnection;
import com.intellij.database.remote.jdbc.helpers.JdbcHelper;
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil;
import com.intellij.database.remote.jdbc.helpers.PgBaseJdbcHelper;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.WhereClause;
import com.intellij.database.script.generator.dml.WhereClauseTask;
import com.intellij.database.types.DasTypeUtilsKt;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.sql.psi.SqlResultSetExpression;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.TriConsumer;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.EOFException;
import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.UnmarshalException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingUtilities;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

public final class DbImplUtil extends DbImplUtilCore {
  /**
   * Format template for the warning logged by both tryToSetReadOnly overloads; %s is filled with
   * the DBMS of the failing connection.
   */
  private static final String READ_ONLY_WARNING = "Read-only mode is not supported. Dbms: %s";

  /**
   * Condition form of canConnectTo, used to filter the candidates returned by
   * getDataSourcesForExec.
   */
  public static final Condition<DbElement> CAN_CONNECT_TO = dbElement -> DbImplUtilCore.canConnectTo(dbElement);

  /**
   * Character placed in the ESCAPE clause that composeWhereItemWithParameters adds after a LIKE
   * comparison when the JDBC helper supports escaping.
   */
  private static final char ESCAPE_CHAR = '#';

  /**
   * Private constructor: the class only holds static members and is never instantiated.
   */
  private DbImplUtil() {
  }

  /**
   * Only a DataRequest.Context carries a request owner. Any other context kind, and any owner with
   * no resolvable data source, yields Dbms.UNKNOWN rather than null.
   */
  public static @NotNull Dbms getDbms(@NotNull GridDataRequest.Context context) {
    DataRequest.Context requestContext = ObjectUtils.tryCast(context, DataRequest.Context.class);
    DataRequest.@Nullable Owner owner = requestContext == null ? null : requestContext.request.owner;
    return ObjectUtils.chooseNotNull(getDbms(owner), Dbms.UNKNOWN);
  }

  /**
   * Owner types are tested in order, and the first match supplies the data source. A null owner or
   * an unrecognized owner type gives null.
   */
  public static @Nullable Dbms getDbms(@Nullable DataRequest.Owner owner) {
    DasDataSource dataSource = owner instanceof DatabaseGridDataHookUp ? ((DatabaseGridDataHookUp)owner).getDataSource()
                        : owner instanceof JdbcConsoleBase ? ((JdbcConsoleBase)owner).getDataSource()
                        : owner instanceof DatabaseSession ? ((DatabaseSession)owner).getTarget().getDataSource()
                        : owner instanceof DataRequest.DasDataSourceProvider ? ((DataRequest.DasDataSourceProvider)owner).getDataSource()
                        : null;
    return dataSource == null ? null : dataSource.getDbms();
  }

  /**
   * Hashes grid cell values so that equal-looking values collide. The reserved NULL marker hashes
   * like null. Numbers combine their long and double views, so Integer 5 and Long 5 both give
   * Long.hashCode(5)*31 + Double.hashCode(5.0), while 5.5 differs from 5 through the double part.
   * Byte and char arrays hash by content, and CLOB info hashes by its data field.
   */
  public static int valueHashCode(Object v) {
    if (v == ReservedCellValue.NULL) v = null;
    if (v instanceof Number n) return Long.hashCode(n.longValue()) * 31 + Double.hashCode(n.doubleValue());
    if (v instanceof byte[]) return Arrays.hashCode((byte[])v);
    if (v instanceof char[]) return Arrays.hashCode((char[])v);
    if (v instanceof LobInfo.ClobInfo) return Comparing.hashcode(((LobInfo.ClobInfo)v).data);
    return Comparing.hashcode(v);
  }

  /**
   * Returns {@code alias} if it is not used as an identifier in {@code query},
   * otherwise {@code alias} followed by the first number that makes it unused.
   *
   * @param query query which can contain already existing identifiers
   * @param alias alias to check
   * @return identifier name which is not used in the query
   */
  public static @NotNull String findFreeAlias(@NotNull Project project,
                                              @NotNull Dbms dbms,
                                              @NotNull String query,
                                              @NotNull String alias) {
    // The query is parsed with the SQL dialect of the given DBMS; if parsing yields no result-set
    // expression, the alias is returned unchanged.
    SqlResultSetExpression parsed = DbSqlUtilCore.parseSqlQueryResultSetExpression(project, DbSqlUtilCore.getSqlDialect(dbms), query, null);
    if (parsed == null) return alias;
    // Collects the names of every identifier element in the parsed tree, whatever role it plays.
    Set<String> names = SyntaxTraverser.psiTraverser(parsed).filter(SqlIdentifier.class).transform(SqlNameElement::getName).toSet();
    String result = alias;
    // Suffixes start at 1. For alias "t" with names {t, t1}, the loop tries t, then t1, and
    // returns "t2".
    int index = 1;
    while (names.contains(result)) result = alias + index++;
    return result;
  }

  /**
   * Only elements whose delegate is a LocalDataSource can count as connected; any other delegate
   * gives false.
   */
  public static boolean isConnected(@NotNull DbElement element) {
    Object delegate = element.getDelegate();
    Project project = element.getProject();
    return delegate instanceof LocalDataSource && isConnected(project, (LocalDataSource)delegate);
  }

  public static @Nullable Domain getDomain(@Nullable DasTypedObject column) {
    if (column == null) return null;
    // The registry is chosen by the column's DBMS and may be absent, which makes the result null.
    // The domain is resolved from the column's type name alone.
    DomainRegistry registry = BaseDomainRegistry.get(DbImplUtilCore.getDbms(column), null);
    return registry == null ? null : registry.getDomain(new TypeNameColumnDescriptor(DasTypeUtilsKt.getTypeName(column.getDasType())));
  }

  public static boolean isConnected(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    // A data source is connected when the project's driver manager reports at least one active
    // configuration for it.
    return !JdbcDriverManager.getDriverManager(project).getActiveConfigurations(dataSource).isEmpty();
  }

  /**
   * Scans every active connection known to the connection manager and compares data sources by
   * identity, not by equals.
   */
  public static int getActiveConnectionCount(@NotNull LocalDataSource dataSource) {
    int result = 0;
    for (DatabaseConnection connection : DatabaseConnectionManager.getInstance().getActiveConnections()) {
      if (dataSource == connection.getConnectionPoint().getDataSource()) {
        result ++;
      }
    }
    return result;
  }

  public static @Nullable GuardedRef<DatabaseConnection> getDatabaseConnection(@NotNull DbElement element,
                                                                               @NotNull DatabaseDepartment department)
    throws Exception
  {
    // Elements whose data source does not delegate to a LocalDataSource get null instead of a
    // connection.
    Object ds = element.getDataSource().getDelegate();
    if (!(ds instanceof LocalDataSource)) return null;
    final LocalDataSource localDataSource = (LocalDataSource)ds;
    // The session's search path is built from the element's namespace, so the connection starts in
    // the element's schema context.
    SearchPath path = SearchPath.of(ObjectPaths.of(DasUtil.getNamespace(element)));
    Project project = element.getProject();
    GuardedRef<DatabaseConnection> connection = DatabaseSessionManager.getFacade(project, localDataSource, null, path, false, null, department)
      .connect();
    // After connecting, the catalog is set to the element's catalog inside
    // JdbcNativeUtil.performSafe; the guarded reference is then handed to the caller.
    JdbcNativeUtil.performSafe(() -> connection.get().getRemoteConnection().setCatalog(DasUtil.getCatalog(element)));
    return connection;
  }

  /**
   * The remote side is treated as down when a ConnectException appears anywhere in the cause
   * chain. It is also treated as down when an UnmarshalException's direct cause is an
   * EOFException, meaning the stream ended during unmarshalling.
   */
  public static boolean isRemoteProcessDown(@NotNull Throwable e) {
    if (ExceptionUtil.findCause(e, ConnectException.class) != null) return true;
    UnmarshalException unmarshal = ExceptionUtil.findCause(e, UnmarshalException.class);
    return unmarshal != null && unmarshal.getCause() instanceof EOFException;
  }

  public static @NotNull ModelHelper getModelHelper(@NotNull BasicElement element) {
    return DbImplUtilCore.getModelHelper(element);
  }

  public static @NotNull ModelHelper getModelHelper(@NotNull Dbms dbms) {
    return DbImplUtilCore.getModelHelper(dbms);
  }

  public static @NotNull Dbms getDbms(@NotNull JdbcConsoleBase console) {
    return console.getDataSource().getDbms();
  }

  /**
   * Checks whether the DBMS is handled only by the generic SQL and database dialects.
   */
  public static boolean isGenericSupport(Dbms dbms) {
    // Pseudo-supported DBMSs answer true at once. Otherwise both the SQL dialect and the database
    // dialect must be generic; a specific dialect on either side gives false.
    if (dbms.in(Dbms.PSEUDO_SUPPORTED)) return true;
    DatabaseDialectEx db = getDatabaseDialect(dbms);
    SqlLanguageDialect sql = DbSqlUtilCore.getSqlDialect(dbms);
    return SqlDialects.isGenericDialect(sql) && DatabaseDialects.isGenericDialect(db);
  }

  public static @NotNull DatabaseDialectEx getDatabaseDialect(@NotNull JdbcConsoleBase console) {
    return getDatabaseDialect(console.getDataSource());
  }

  public static @NotNull DatabaseDialectEx getDatabaseDialect(@NotNull RawConnectionConfig connectionInfo) {
    // Falls back to the generic dialect when no dialect can be guessed from the connection info.
    return (DatabaseDialectEx)ObjectUtils.notNull(guessDatabaseDialect(connectionInfo), DatabaseDialects.getGenericDialect());
  }

  protected static @Nullable DatabaseDialectEx guessDatabaseDialect(@Nullable Dbms dbms) {
    // tryCast turns a core dialect that is not a DatabaseDialectEx into null.
    return ObjectUtils.tryCast(DbImplUtilCore.guessDatabaseDialect(dbms), DatabaseDialectEx.class);
  }

  public static @Nullable DatabaseDialect guessDatabaseDialect(@Nullable DasObject object) {
    return guessDatabaseDialect(guessDbms(object));
  }

  public static @Nullable Dbms guessDbms(@Nullable DasObject object) {
    // A DbElement is unwrapped to its delegate first. A BasicElement gives its model's DBMS, and
    // an SqlElement gives the DBMS of its containing file's SQL dialect language. Any other
    // object, or a missing model or non-dialect language, gives null.
    Object target = object instanceof DbElement ? ((DbElement)object).getDelegate() : object;
    Dbms dbms;
    if (target instanceof BasicElement) {
      BasicModel model = ((BasicElement)target).getModel();
      dbms = model == null ? null : model.getDbms();
    }
    else if (target instanceof SqlElement) {
      Language language = ((SqlElement)target).getContainingFile().getLanguage();
      dbms = language instanceof SqlLanguageDialect ? ((SqlLanguageDialect)language).getDbms() : null;
    }
    else {
      dbms = null;
    }
    return dbms;
  }

  public static boolean supportsDbmsOutput(@NotNull Dbms dbms) {
    // Only the Oracle family and DB2 LUW report true.
    return dbms.isOracle() || dbms == Dbms.DB2_LUW;
  }

  public static boolean supportsDynamicSchemaSwitching(@NotNull DatabaseConnectionPoint dataSource) {
    DatabaseDialectEx dialect = guessDatabaseDialect(dataSource);
    // Returns false only when a dialect is found, the DBMS is MySQL and the data source is
    // read-only. Every other combination, including no dialect at all, returns true.
    return dialect == null || dataSource.getDbms() != Dbms.MYSQL || !dataSource.isReadOnly();
  }

  public static boolean isScriptFile(@Nullable Project project, final @Nullable VirtualFile file) {
    // The SQL check runs first; the JavaScript check needs a project scan and is reached only when
    // the file is not SQL.
    return isSqlScriptFile(project, file) || isJSScriptFile(project, file);
  }

  public static boolean isSqlScriptFile(@Nullable Project project, final @Nullable VirtualFile file) {
    //noinspection ConstantConditions
    return DbSqlUtil.SQL_FILE_FILTER(project).value(file);
  }

  public static boolean isJSScriptFile(@Nullable Project project, @Nullable VirtualFile file) {
    if (file == null) return false;
    // A JS file counts as a script only when its extension is "js" or its file type is named
    // JavaScript, and the project has at least one Mongo data source. Which data source the file
    // belongs to is not checked.
    if ("js".equals(file.getExtension()) ||
        FileTypeRegistry.getInstance().getFileTypeByFile(file).getName().equals("JavaScript")) {
      for (LocalDataSource ds : DbSrcUtilsCore.getDataSources(project)) {
        if (ds.getDbms().isMongo()) return true;
      }
    }
    return false;
  }

  public static boolean isDatabaseVirtualFile(final @Nullable VirtualFile file) {
    if (file == null) return false;
    // Null is not a database file. Source-storage files and element virtual files both count.
    return DbSrcUtilsCore.isDbSrcFile(file) || file instanceof DatabaseElementVirtualFileImpl;
  }

  public static @Nullable ObjectKind getKind(@NotNull VirtualFile file) {
    // Source-storage files derive their kind from their path, while element virtual files carry
    // their kind directly; any other file gives null.
    if (DbSrcUtilsCore.isDbSrcFile(file)) {
      return DbSrcUtils.getKind(file.getPath());
    }
    if (file instanceof DatabaseElementVirtualFileImpl) {
      return ((DatabaseElementVirtualFileImpl)file).getObjectKind();
    }
    return null;
  }

  /**
   * Finds a virtual file that stores the definition of the given element in the source storage,
   * or the element's own virtual file otherwise.
   */
  public static @Nullable VirtualFile findSourceVirtualFile(@NotNull DbElement o, boolean refresh) {
    // Passes original=false, so the source-storage file itself is returned rather than its base
    // file. The element's own virtual file is the fallback.
    VirtualFile file = findVirtualFileInSourceStorage(o, false, refresh);
    return file != null ? file : o.getVirtualFile();
  }

  /**
   * Finds a virtual file that contains data of the given table, or returns {@link #findSourceVirtualFile} otherwise.
   */
  public static @Nullable VirtualFile findDataVirtualFile(@NotNull DbElement o, boolean refresh) {
    ObjectKind kind = o.getKind();
    // Data tables resolve to their element virtual file; every other kind goes through source
    // storage.
    if (isDataTable(kind)) {
      return DatabaseElementVirtualFileImpl.findFile(o, false);
    }
    else {
      return findSourceVirtualFile(o, refresh);
    }
  }

  public static @Nullable VirtualFile findVirtualFileInSourceStorage(@Nullable DbElement o, boolean original, boolean refresh) {
    Object delegate = o != null ? o.getDelegate() : null;
    // Only source-aware model objects can have a stored definition; a null element or any other
    // delegate yields null.
    if (delegate instanceof BasicSourceAware) {
      VirtualFile vf = DbSrcUtils.findDbSrcFile(o.getDataSource(), o, refresh);
      if (vf != null) {
        // With original set, the found file is mapped to its base file through the source file
        // system.
        return original ? DbSrcFileSystem.getInstance().getBaseFile(vf, false) : vf;
      }
    }
    return null;
  }

  public static @Nullable String loadDefinitionFromStorage(@Nullable DbElement o) {
    // Reads the original base file without refreshing. An I/O failure returns null, the same as
    // having no stored file.
    VirtualFile file = findVirtualFileInSourceStorage(o, true, false);
    if (file == null) return null;

    try {
      return VfsUtilCore.loadText(file);
    }
    catch (IOException e) {
      return null;
    }
  }

  public static boolean canSwitchTo(@NotNull SearchPath to, @NotNull DatabaseDialectEx dialect) {
    // A dialect can switch to the path exactly when it produces SQL for it.
    return dialect.sqlSetSearchPath(to) != null;
  }

  public static @Nullable String getSearchPathSql(@NotNull SearchPath to,
                                                  @NotNull DatabaseConnectionPoint dataSource,
                                                  @NotNull DatabaseDialectEx dialect) {
    // Schema control FORBID turns off SQL switching entirely.
    if (dataSource.getSchemaControl() == SchemaControl.FORBID) return null;
    String setSchemaSql = dialect.sqlSetSearchPath(to);
    if (setSchemaSql != null) return setSchemaSql;
    ObjectPath current = to.getCurrent();
    // Fallback when the dialect cannot set the path directly. If the current object is a schema
    // such as db1.public, the method retries with its parent database db1. For any other kind, or
    // when there is no database parent, it gives null.
    ObjectPath db = current.kind != ObjectKind.SCHEMA ? null : current.findParent(ObjectKind.DATABASE, true);
    return db == null ? null : dialect.sqlSetSearchPath(SearchPath.of(db));
  }

  public static boolean switchSchemaThroughJdbc(@NotNull SearchPath path,
                                                @NotNull DatabaseConnection connection,
                                                @NotNull DatabaseConnectionPoint dataSource) throws SQLException {
    if (dataSource.getSchemaControl() == SchemaControl.FORBID) return false;
    // The JDBC route is used only for ClickHouse or for data sources with the generic dialect; all
    // others return false so that the caller must use another way to switch.
    if (!dataSource.getDbms().isClickHouse() && !DatabaseDialects.isGenericDialect(getDatabaseDialect(dataSource))) return false;
    ObjectPath schema = path.getCurrent().findParent(ObjectKind.SCHEMA, false);
    if (dataSource.getDbms().isClickHouse()) {
      if (schema == null) return false;
      // ClickHouse only sets the schema. Any database in the path is ignored, and a missing schema
      // returns false.
      JdbcNativeUtil.performRemote(() -> connection.getRemoteConnection().setSchema(schema.name));
    }
    else {
      final ObjectPath database = path.getCurrent().findParent(ObjectKind.DATABASE, false);
      if (schema == null && database == null) return false;
      // The catalog is set before the schema, and each call is made only when that level is
      // present in the path.
      JdbcNativeUtil.performRemote(() -> {
        if (database != null) connection.getRemoteConnection().setCatalog(database.name);
        if (schema != null) connection.getRemoteConnection().setSchema(schema.name);
      });
    }
    // True means the switch was issued through JDBC calls.
    return true;
  }

  public static @NotNull <T extends ColumnDescriptor> List<T> getWhereClauseColumns(@Nullable DasObject table,
                                                                                    @NotNull List<T> descriptors,
                                                                                    @NotNull Dbms dbms) {
    // Identifying columns are chosen in priority order: primary key columns, then Mongo's "_id"
    // column when there is no key, then every column that can be compared.
    DasTableKey primaryKey = table == null ? null : DasUtil.getPrimaryKey(table);
    List<T> result = new ArrayList<>(descriptors.size());
    if (primaryKey != null) {
      // Matching is case-insensitive, so a key column named "ID" selects a descriptor named "id".
      // The result keeps descriptor order, not key order.
      Set<String> set = CollectionFactory.createCaseInsensitiveStringSet();
      ContainerUtil.addAll(set, primaryKey.getColumnsRef().names());
      result.addAll(ContainerUtil.filter(descriptors, descriptor -> set.contains(descriptor.getName())));
    }
    else if (dbms.is(Dbms.MONGO)) {
      T idColumn = ContainerUtil.find(descriptors, d -> "_id".equals(d.getName()));
      if (idColumn != null) result.add(idColumn);
    }
    if (!result.isEmpty()) return result;
    // no key columns found: compare by all columns that can be compared
    result.addAll(ContainerUtil.filter(descriptors, descriptor -> isSuitable(descriptor, dbms)));
    return result;
  }

  /**
   * Excludes BLOB, CLOB and NCLOB columns. Also excludes columns whose type name is "xml" on
   * Microsoft DBMSs, so an SQL Server "XML" column is dropped while the same name elsewhere is
   * kept. SQLXML columns are dropped on Postgres and Oracle, and on Postgres only types
   * PgBaseJdbcHelper can compare remain.
   */
  private static boolean isSuitable(@NotNull ColumnDescriptor descriptor, @NotNull Dbms dbms) {
    int type = descriptor.getType();
    String typeName = descriptor.getTypeName();
    return type != Types.BLOB &&
           type != Types.CLOB &&
           type != Types.NCLOB &&
           (!StringUtil.equalsIgnoreCase(typeName, "xml") || !dbms.isMicrosoft()) &&
           (type != Types.SQLXML ||
            !(dbms.isPostgres() || dbms.isOracle())) &&
           (!dbms.isPostgres() || PgBaseJdbcHelper.canCompare(typeName));
  }

  public static boolean supportsReadOnlyChangeOnTheFly(@NotNull Dbms dbms) {
    // SQLite, Hive, Snowflake and CockroachDB are the DBMSs reported as unable to change read-only
    // mode on an open connection.
    return !dbms.isSqlite() && !dbms.isHive() && dbms != Dbms.SNOWFLAKE && dbms != Dbms.COCKROACH;
  }

  public static boolean supportsReadOnlyChangeDuringTx(@NotNull Dbms family) {
    // Only MySQL reports that read-only mode can change inside a transaction.
    return family == Dbms.MYSQL;
  }

  /**
   * Any failure is logged as a warning and swallowed, so the caller is not told whether the mode
   * changed.
   */
  public static void tryToSetReadOnly(@NotNull DatabaseConnection connection, boolean isReadOnly) {
    try {
      connection.setReadOnly(isReadOnly);
    }
    catch (Throwable t) {
      LOG.warn(String.format(READ_ONLY_WARNING, connection.getDbms()), t);
    }
  }

  /**
   * Same as the overload above, for a raw remote connection; the DBMS is passed in only for the
   * warning message.
   */
  public static void tryToSetReadOnly(@NotNull RemoteConnection remoteConnection, boolean isReadOnly, Dbms dbms) {
    try {
      remoteConnection.setReadOnly(isReadOnly);
    }
    catch (Throwable t) {
      LOG.warn(String.format(READ_ONLY_WARNING, dbms), t);
    }
  }

  public static @Nullable DbDataSource findDataSourceByFile(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return null;
    // Walks all project data sources and returns the first whose JDBC URL "file" parameter points
    // to the given file.
    for (DbDataSource dataSource : DbPsiFacade.getInstance(project).getDataSources()) {
      LocalDataSource localDataSource = getMaybeLocalDataSource(dataSource);
      JdbcUrlParser parsed = JdbcUrlParserUtil.parsed(localDataSource);
      // Only URLs that carry a "file" parameter are candidates; all others are skipped.
      String f = parsed == null ? null : parsed.getParameter("file");
      if (f == null) continue;
      // A relative path is made absolute through PathManager and converted to forward slashes, so
      // it can be compared with the VirtualFile path string.
      f = FileUtil.toSystemIndependentName(PathManager.getAbsolutePath(f));
      if (Objects.equals(f, file.getPath())) return dataSource;
    }
    return null;
  }

  public static TriConsumer<DdlBuilder, List<DasColumn>, Dbms> defaultWhereCondition(String @NotNull [] columnNames,
                                                                                     @NotNull List<String @NotNull []> valuesList,
                                                                                     @Nullable Version version) {
    // Returns a deferred generator: the builder, table columns and DBMS are supplied only when the
    // consumer is invoked.
    return (builder, columns, dbms) -> {
      // The names are matched to actual columns, and each value array is read by position, so
      // every array needs at least as many entries as there are matched columns.
      List<ColumnRef> actualColumns = ColumnRefKt.toColumnsRef(columns, columnNames);
      List<List<Triple<ColumnRef, ModelIndex<GridColumn>, String>>> columnsAndValuesList = new ArrayList<>();
      for (String @NotNull [] values : valuesList) {
        List<Triple<ColumnRef, ModelIndex<GridColumn>, String>> list = new ArrayList<>();
        for (int i = 0; i < actualColumns.size(); i++) {
          // The model index is built with no grid model and carries only the column position i.
          list.add(new Triple<>(actualColumns.get(i), ModelIndex.forColumn((GridModel)null, i), values[i]));
        }
        columnsAndValuesList.add(list);
      }
      //noinspection unchecked,rawtypes
      WhereClause whereClause =
        ExtractorsUtil.createWhereClauseTask(false, PredicatesHelperKt.predicatesHelper(dbms).getSupportsInOperator(), columnsAndValuesList,
                                             (column, v) -> PredicateValuesKt.predicateValue(v));
      // The optional version is passed to the task, and the DBMS-specific DML generator writes the
      // clause into the builder.
      WhereClauseTask task = DmlTaskKt.whereClause(whereClause).version(version).build(builder);
      DmlUtilKt.dmlGenerator(dbms).generate(task);
    };
  }

  @SuppressWarnings("unchecked")
  public static @NotNull ObjectKind getTableKind(@NotNull DatabaseConnection connection, @NotNull String query)
    throws SQLException
  {
    // The execution environment helper for the connection's DBMS maps the query result to an
    // object kind.
    ExecutionEnvironmentHelper helper = ExecutionEnvironmentHelper.EP.forDbms(connection.getDbms());
    ObjectKind result = executeAndGetResult(connection, query, helper::getTableKind);
    // A null kind means the query did not give a usable result, and it is reported as an
    // AssertionError rather than an SQLException.
    if (result == null) throw new AssertionError("Incorrect table kind query!");
    return result;
  }

  public static @NotNull JBIterable<DbDataSource> getDataSourcesForExec(@NotNull PsiFile file, boolean ignoreForced, boolean matchingOnly) {
    // A forced data source wins unless ignoreForced is set. It is still filtered by
    // CAN_CONNECT_TO, so the result may be empty.
    DbDataSource forced = ignoreForced ? null : getForcedDataSource(file);
    if (forced != null) return JBIterable.of(forced).filter(CAN_CONNECT_TO);
    VirtualFile virtualFile = file.getVirtualFile();
    // Uses the file's own SQL dialect, or else the dialect configured for its virtual file. A file
    // with no virtual file ends up with no dialect and an empty result.
    SqlLanguageDialect dialect = virtualFile == null ? null :
                                 ObjectUtils.chooseNotNull(DbSqlUtilCore.getSqlDialect(file),
                                                           SqlPsiFacade.getInstance(file.getProject())
                                                             .getConfiguredSqlLanguageDialect(virtualFile));
    DatabaseDialect databaseDialect = dialect == null ? null : dialect.getDatabaseDialect();
    return databaseDialect == null ? JBIterable.empty() : DbSqlUtilCore.getAppropriateDataSources(databaseDialect, PsiUtilCore.getVirtualFile(file),
                                                                                             file.getProject(), false, matchingOnly).filter(
        CAN_CONNECT_TO);
  }

  /**
   * Returns the number of placeholders appended: 0 for IS NULL and 1 otherwise. For alias t,
   * string column name and LIKE with escape support, the output is t.name LIKE ? ESCAPE '#'.
   */
  public static int composeWhereItemWithParameters(@NotNull DdlBuilder builder,
                                                   @NotNull GridColumn column,
                                                   boolean isNull,
                                                   @Nullable String alias,
                                                   @NotNull Dbms dbms,
                                                   boolean inUpdate) {
    // Row-id columns are written as plain text, with no alias and no identifier handling.
    if (GridUtilCore.isRowId(column)) builder.plain(column.getName());
    else {
      if (alias != null) builder.alias(alias).symbol(".");
      builder.identifier(column.getName());
    }
    builder.space();
    if (isNull) {
      builder.keywords("IS", "NULL");
      return 0;
    }
    JdbcHelper helper = getJdbcHelper(dbms);
    String className = column instanceof JdbcColumnDescriptor ? ((JdbcColumnDescriptor)column).getJavaClassName() : null;
    // LIKE is used only for columns whose JDBC Java class is String, and only where the dialect's
    // LIKE support allows it in this context, update or not.
    boolean useLike = getDatabaseDialect(dbms).getLikeSupport(null).isSupported(inUpdate) && "java.lang.String".equals(className);
    if (useLike) builder.keyword("LIKE");
    else if (dbms.isPostgres() && PgBaseJdbcHelper.isCustomOperatorType(column.getTypeName())) builder.symbol("~=");
    else builder.symbol("=");
    builder.space().placeholder();
    if (useLike && helper.supportsEscape()) builder.space().keyword("ESCAPE").space().plain("'" + ESCAPE_CHAR + "'");
    return 1;
  }

  public static void setActionCallbackDone(@Nullable AsyncPromise<Void> callback,
                                           boolean done,
                                           @SuppressWarnings("SameParameterValue") @Nullable String reason,
                                           @NotNull ModalityState modalityState) {
    // A null callback makes the call a no-op.
    if (callback == null) return;
    // The promise is settled later on the application's event thread in the given modality. A
    // blank or null reason becomes "not done".
    ApplicationManager.getApplication().invokeLater(() -> {
      if (done) callback.setResult(null);
      else callback.setError(StringUtil.isEmptyOrSpaces(reason) ? "not done" : reason);
    }, modalityState);
  }

  public static void setActionCallbackDone(@Nullable AsyncPromise<Void> callback, boolean done, @NotNull ModalityState state) {
    setActionCallbackDone(callback, done, null, state);
  }

  @NotNull
  public static EnumSet<ReservedCellValue> getSpecialValues(@Nullable DasColumn databaseColumn, @NotNull Dbms dbms) {
    // Document-oriented DBMSs always offer UNSET. Without column metadata NULL is offered too, and
    // the per-column checks are skipped.
    EnumSet<ReservedCellValue> result = EnumSet.noneOf(ReservedCellValue.class);
    if (dbms.in(Dbms.DOCUMENT_ORIENTED)) {
      result.add(ReservedCellValue.UNSET);
    }
    if (databaseColumn == null) {
      result.add(ReservedCellValue.NULL);
      return result;
    }
    if (DasUtil.isAutoGenerated(databaseColumn)) {
      result.add(ReservedCellValue.GENERATED);
    }
    if (DasUtil.isComputed(databaseColumn)) {
      result.add(ReservedCellValue.COMPUTED);
    }
    // Nullable columns offer NULL, and columns with a declared default offer DEFAULT.
    if (!databaseColumn.isNotNull()) {
      result.add(ReservedCellValue.NULL);
    }
    if (databaseColumn.getDefault() != null) {
      result.add(ReservedCellValue.DEFAULT);
    }
    return result;
  }

  public static @Nullable SearchPath getAutoSwitchPath(@Nullable LocalDataSource dataSource, @Nullable SearchPath path) {
    if (path == null) return null;
    // A missing data source is treated as automatic schema control.
    SchemaControl control = dataSource == null ? SchemaControl.AUTOMATIC : dataSource.getSchemaControl();
    // Automatic control keeps the full path; any other control narrows it to the current object's
    // database.
    if (control == SchemaControl.AUTOMATIC) return path;
    return getDatabaseToSwitch(path);
  }

  public static @Nullable SearchPath getDatabaseToSwitch(@Nullable SearchPath path) {
    return path == null ? null : SearchPath.of(path.getCurrent().findParent(ObjectKind.DATABASE, false));
  }

  /**
   * Groups consecutive entries that share a parent. For [db1.a, db1.b, db2.c], position 0 sees
   * that b shares parent db1 and writes "db1: a, b". Then c stands alone and is written by its own
   * display name, and the parts are joined with "; ". Entries with the same parent that are not
   * adjacent are not merged.
   */
  public static @NotNull String searchPathPresentation(List<ObjectPath> schemas) {
    StringBuilder res = new StringBuilder();
    for (int pos = 0; pos < schemas.size(); ) {
      if (res.length() != 0) res.append("; ");
      ObjectPath cur = schemas.get(pos++);
      if (pos < schemas.size() && cur.parent != null && cur.parent.equals(schemas.get(pos).parent)) {
        res.append(cur.parent.getDisplayName()).append(": ").append(cur.getName()).append(", ").append(schemas.get(pos++).getName());
        while (pos < schemas.size() && cur.parent.equals(schemas.get(pos).parent)) res.append(", ").append(schemas.get(pos++).getName());
      } else {
        res.append(cur.getDisplayName());
      }
    }
    return res.toString();
  }

  private static boolean isChildrenAccessible(@Nullable DasObject parent,
                                              @NotNull DasObject child,
                                              Map<DasObject, Boolean> cache,
                                              Condition<? super DasObject> expandCondition) {
    // A null or root parent always counts as accessible.
    if (parent == null || parent.getKind() == ObjectKind.ROOT) return true;
    Boolean res = cache.get(parent);
    if (res == null) {
      // Walks up the parent chain recursively, so a parent counts only if it and all its ancestors
      // satisfy expandCondition. Each result is stored in the cache, so siblings under one parent
      // evaluate the chain once.
      res = isChildrenAccessible(parent.getDasParent(), parent, cache, expandCondition) && expandCondition.value(parent);
      cache.put(parent, res);
    }
    return res;
  }

  public static boolean processCandidates(JBIterable<DasObject> candidates,
                                          Condition<? super DasObject> expandCondition,
                                          Processor<? super DasObject> processor) {
    Map<DasObject, Boolean> cache = new HashMap<>();
    // Candidates under an inaccessible parent are skipped. The first processor call that returns
    // false stops the scan and makes the method return false.
    for (DasObject o : candidates) {
      if (!isChildrenAccessible(o.getDasParent(), o, cache, expandCondition) ||
          processor.process(o)) continue;
      return false;
    }
    return true;
  }

  public static void invokeLaterIfNeeded(@NotNull Runnable runnable) {
    UIUtil.invokeLaterIfNeeded(runnable);
  }

  public static void invokeLater(@NotNull Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public static void invokeOnPooledThreadSync(@NotNull Runnable runnable) {
    // SecondaryLoop.enter blocks until exit is called; on the event dispatch thread it keeps
    // dispatching events meanwhile.
    SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    Ref<Throwable> th = Ref.create();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        runnable.run();
      }
      catch (Throwable e) {
        // The failure is stored so it can be rethrown on the waiting thread instead of being lost
        // on the pooled thread.
        th.set(e);
      }
      finally {
        // Exit is posted through the event queue from finally, so the loop ends whether the
        // runnable succeeds or throws.
        invokeLater(() -> {
          loop.exit();
        });
      }
    });
    loop.enter();
    if (!th.isNull()) {
      // The stored throwable, checked or not, is rethrown as is to the caller.
      ExceptionUtil.rethrow(th.get());
    }
  }

  /**
   * Picks one reserved value by priority: UNSET, then GENERATED, COMPUTED, DEFAULT and NULL, or
   * null if none apply. A nullable relational column with a default gives DEFAULT, and without a
   * default gives NULL.
   */
  public static @Nullable ReservedCellValue getDefaultNullValue(@Nullable DasColumn dasColumn, @NotNull Dbms dbms) {
    EnumSet<ReservedCellValue> opts = getSpecialValues(dasColumn, dbms);
    return opts.contains(ReservedCellValue.UNSET) ? ReservedCellValue.UNSET
           : opts.contains(ReservedCellValue.GENERATED) ? ReservedCellValue.GENERATED
             : opts.contains(ReservedCellValue.COMPUTED) ? ReservedCellValue.COMPUTED
               : opts.contains(ReservedCellValue.DEFAULT) ? ReservedCellValue.DEFAULT
                 : opts.contains(ReservedCellValue.NULL) ? ReservedCellValue.NULL : null;
  }
}
