// `./run db-util`: plays the IDE's uses of DbImplUtil on a MySQL or MariaDB data source: the dialect and its search path,
// a table of the introspected model (its kind, the columns and WHERE condition that identify its rows, its columns' special
// values), value hash codes and which files are scripts.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.SchemaControl;
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseLikeTable;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class DbUtilJob {
  static void run(String[] args) throws Exception {
    if (args.length < 5) {
      System.err.println("usage: ./run db-util JDBC_URL USER PASSWORD SCHEMA TABLE [FILE...]");
      System.exit(2);
    }
    String url = args[0], password = args[2], schemaName = args[3], tableName = args[4];
    ProjectImpl project = new ProjectImpl("db-util", ".");
    LocalDataSource dataSource = new LocalDataSource();
    dataSource.setUniqueId(UUID.randomUUID().toString());
    dataSource.setName(args[1] + "@" + url);
    dataSource.setUrl(url);
    dataSource.setUsername(args[1]);
    DbPsiFacade.getInstance(project).addDataSource(dataSource);
    try (Connection jdbc = DriverManager.getConnection(url, args[1], password)) {
      Dbms dbms = jdbc.getMetaData().getDatabaseProductName().contains("MariaDB") ? Dbms.MARIADB : Dbms.MYSQL;
      Version version = Version.parse(jdbc.getMetaData().getDatabaseProductVersion());
      dataSource.getInfo().setDbms(dbms);
      DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dataSource);
      System.out.println("data source " + dataSource.getName() + ": " + dbms.getDisplayName() + " " + version + ", dialect " + dialect.getDisplayName() +
                         ", generic support only: " + DbImplUtil.isGenericSupport(dbms) +
                         ", dynamic schema switching: " + DbImplUtil.supportsDynamicSchemaSwitching(dataSource));
      DatabaseConnection connection = DatabaseConnectionManager.getInstance().connect(dataSource, password);
      try {
        System.out.println("open connections: " + DbImplUtil.getActiveConnectionCount(dataSource) + ", connected: " + DbImplUtil.isConnected(project, dataSource));
        switchSearchPath(dataSource, connection, dialect, password, schemaName);

        MysqlBaseLikeTable table = introspect(project, dataSource, jdbc, dbms, schemaName, tableName);
        System.out.println("table " + ObjectPaths.of(table) + " (model of " + DbImplUtil.guessDbms(table) + ", dialect " +
                           DbImplUtil.guessDatabaseDialect(table).getDisplayName() + "): kind " +
                           DbImplUtil.getTableKind(connection, "SHOW CREATE TABLE " + quote(schemaName) + "." + quote(tableName)));
        identifyRows(jdbc, table, dbms, version, schemaName, tableName);
        for (Object column : table.getColumns()) {
          DasColumn c = (DasColumn)column;
          System.out.println("  column " + c.getName() + ": special values " + DbImplUtil.getSpecialValues(c, dbms) +
                             ", default " + DbImplUtil.getDefaultNullValue(c, dbms));
        }
      }
      finally {
        connection.close();
      }
      System.out.println("open connections after closing: " + DbImplUtil.getActiveConnectionCount(dataSource));
    }
    for (int i = 5; i < args.length; i++) {
      // In the IntelliJ Platform, VirtualFile is abstract and has no constructor that takes a
      // Path; the stub builds a file straight from a path on disk.
      VirtualFile file = new VirtualFile(Path.of(args[i]));
      System.out.println(file.getPath() + ": script " + DbImplUtil.isScriptFile(project, file) + " (SQL " + DbImplUtil.isSqlScriptFile(project, file) +
                         ", JavaScript " + DbImplUtil.isJSScriptFile(project, file) + "), database file " + DbImplUtil.isDatabaseVirtualFile(file) +
                         ", kind " + DbImplUtil.getKind(file));
    }
  }

  /** The schema made current: by the dialect's statement where it has one, through JDBC on a data source of no known family. */
  private static void switchSearchPath(LocalDataSource dataSource, DatabaseConnection connection, DatabaseDialectEx dialect, String password,
                                       String schemaName) throws Exception {
    SearchPath path = SearchPath.of(ObjectPath.create(schemaName, ObjectKind.SCHEMA));
    String sql = DbImplUtil.getSearchPathSql(path, dataSource, dialect);
    boolean jdbc = DbImplUtil.switchSchemaThroughJdbc(path, connection, dataSource);
    System.out.println("search path " + DbImplUtil.searchPathPresentation(List.of(path.getCurrent())) + ": SQL " + sql + ", switched through JDBC: " + jdbc);
    if (!jdbc && sql != null) {
      try (Statement statement = connection.getRemoteConnection().createStatement()) {
        statement.execute(sql);
      }
    }
    System.out.println("  current now: " + dialect.tryToLoadSearchPath(connection));
    System.out.println("  auto-switch path: " + DbImplUtil.getAutoSwitchPath(dataSource, path));
    dataSource.setSchemaControl(SchemaControl.FORBID);
    System.out.println("  with schema control FORBID: SQL " + DbImplUtil.getSearchPathSql(path, dataSource, dialect) + ", auto-switch path " +
                       DbImplUtil.getAutoSwitchPath(dataSource, path));
    dataSource.setSchemaControl(null);

    LocalDataSource generic = new LocalDataSource();
    generic.setUrl(dataSource.getUrl());
    generic.setUsername(dataSource.getUsername());
    generic.getInfo().setDbms(Dbms.UNKNOWN);
    DatabaseDialectEx genericDialect = DbImplUtil.getDatabaseDialect(generic);
    SearchPath database = SearchPath.of(ObjectPath.create(schemaName, ObjectKind.DATABASE));
    DatabaseConnection genericConnection = DatabaseConnectionManager.getInstance().connect(generic, password);
    try {
      System.out.println("on a data source of no known family (" + genericDialect.getDisplayName() + " dialect): SQL " +
                         DbImplUtil.getSearchPathSql(database, generic, genericDialect) + ", switched through JDBC: " +
                         DbImplUtil.switchSchemaThroughJdbc(database, genericConnection, generic) + ", current now: " +
                         genericDialect.tryToLoadSearchPath(genericConnection));
    }
    finally {
      genericConnection.close();
    }
  }

  /** A refresh of the schema into the model the storage keeps for the data source; the table or view of that name in it. */
  private static MysqlBaseLikeTable introspect(ProjectImpl project, LocalDataSource dataSource, Connection jdbc, Dbms dbms, String schemaName,
                                              String tableName) throws Exception {
    DBIntrospector introspector = new MysqlBaseIntrospector.Factory(dbms)
      .createIntrospector(dbms, project, DbSrcModelStorageService.getInstance().createFactory(project, dataSource.getUniqueId()));
    BasicModModel model = introspector.init(null, dataSource, new TreePattern(List.of(schemaName)));
    introspector.introspect(jdbc);
    dataSource.setModel(model);
    MysqlBaseSchema schema = ((MysqlBaseRoot)model.getRoot()).getSchemas().get(schemaName);
    if (schema == null) throw new IllegalArgumentException("No schema " + schemaName);
    MysqlBaseLikeTable table = schema.getTables().get(tableName);
    if (table == null) table = schema.getViews().get(tableName);
    if (table == null) throw new IllegalArgumentException("No table " + tableName + " in " + schemaName);
    return table;
  }

  /** The columns that identify a row, and the WHERE condition that finds the first two rows again, run with its parameters. */
  private static void identifyRows(Connection jdbc, MysqlBaseLikeTable table, Dbms dbms, Version version, String schemaName, String tableName)
    throws Exception {
    String from = quote(schemaName) + "." + quote(tableName);
    List<GridColumn> columns = new ArrayList<>();
    try (Statement statement = jdbc.createStatement(); ResultSet rs = statement.executeQuery("SELECT * FROM " + from + " LIMIT 0")) {
      ResultSetMetaData md = rs.getMetaData();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        columns.add(new GridColumn(md.getColumnLabel(i), md.getColumnType(i), md.getColumnTypeName(i), md.getColumnClassName(i)));
      }
    }
    List<GridColumn> key = DbImplUtil.getWhereClauseColumns(table, columns, dbms);
    String[] names = key.stream().map(GridColumn::getName).toArray(String[]::new);
    DdlBuilder item = new DdlBuilder();
    for (GridColumn column : key) {
      if (item.toString().length() > 0) item.space().keyword("AND").space();
      DbImplUtil.composeWhereItemWithParameters(item, column, false, "t", dbms, true);
    }
    System.out.println("  row identified by " + String.join(", ", names) + ": an update's condition " + item);
    List<String[]> values = new ArrayList<>();
    StringBuilder select = new StringBuilder();
    for (String name : names) select.append(select.length() == 0 ? "" : ", ").append(quote(name));
    try (Statement statement = jdbc.createStatement(); ResultSet rs = statement.executeQuery("SELECT " + select + " FROM " + from + " LIMIT 2")) {
      while (rs.next()) {
        String[] row = new String[names.length];
        for (int i = 0; i < names.length; i++) {
          row[i] = rs.getString(i + 1);
          Object value = rs.getObject(i + 1);
          System.out.println("  value " + names[i] + " = " + value + " (" + (value == null ? "null" : value.getClass().getSimpleName()) +
                             "): hash code " + DbImplUtil.valueHashCode(value) +
                             (value instanceof Number n ? ", as Long " + DbImplUtil.valueHashCode(n.longValue()) : ""));
        }
        values.add(row);
      }
    }
    List<DasColumn> dasColumns = new ArrayList<>();
    for (Object column : table.getColumns()) dasColumns.add((DasColumn)column);
    DdlBuilder where = new DdlBuilder();
    DbImplUtil.defaultWhereCondition(names, values, version).accept(where, dasColumns, dbms);
    System.out.println("  WHERE " + where + "  " + where.getParameters());
    if (values.isEmpty()) return;
    try (PreparedStatement statement = jdbc.prepareStatement("SELECT COUNT(*) FROM " + from + " WHERE " + where)) {
      for (int i = 0; i < where.getParameters().size(); i++) statement.setObject(i + 1, where.getParameters().get(i));
      try (ResultSet rs = statement.executeQuery()) {
        rs.next();
        System.out.println("  rows it matches: " + rs.getInt(1));
      }
    }
  }

  private static String quote(String name) {
    return "`" + name.replace("`", "``") + "`";
  }
}
