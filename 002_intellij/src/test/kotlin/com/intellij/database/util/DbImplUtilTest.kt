/*
 * Exercises DbImplUtil helpers against a live MariaDB server and on objects built in memory.
 * line() recreates the dbutiltest database with a composite-key table, three rows and a view, then
 * introspects it into a new model and returns the table, so every test that calls it starts from
 * the same data. The tests cover search-path SQL and switching, which grid columns identify a row,
 * reserved cell values, WHERE conditions over key values run as a prepared statement, value
 * hashing, and how script and stored database files are recognised.
 */
package com.intellij.database.util

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.SchemaControl
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.dialects.DatabaseDialects
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.model.DasColumn
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.remote.jdbc.LobInfo
import com.intellij.database.run.ReservedCellValue
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.vfs.VirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.sql.DriverManager
import java.sql.Types
import java.util.EnumSet

/** Against the MariaDB server scripts/mariadb-start starts (its JDBC URL in DBIDE_MARIADB_URL); the schema is made here. */
class DbImplUtilTest {
  /**
   * An unset variable makes constructing the test class fail. User and password default to intro.
   */
  private val url = System.getenv("DBIDE_MARIADB_URL") ?: error("Set DBIDE_MARIADB_URL to the server scripts/mariadb-start starts")
  private val user = System.getenv("DBIDE_MARIADB_USER") ?: "intro"
  private val password = System.getenv("DBIDE_MARIADB_PASSWORD") ?: "intro"
  private val project = ProjectImpl("db-util", ".")
  /**
   * Inside apply, a bare url would be the data source's own property, so the test's field is
   * reached through this@DbImplUtilTest.
   */
  private val dataSource = LocalDataSource().apply { url = this@DbImplUtilTest.url; username = user; uniqueId = "db-util-test" }

  /** The table `line` (key order_id, pos) of schema dbutiltest, read into the model as a refresh does. */
  private fun line(): MysqlBaseTable = DriverManager.getConnection(url, user, password).use { c ->
    c.createStatement().use { st ->
      listOf("DROP DATABASE IF EXISTS dbutiltest", "CREATE DATABASE dbutiltest",
             "CREATE TABLE dbutiltest.line(order_id INT, pos INT, item VARCHAR(20) NOT NULL DEFAULT 'none', note TEXT, " +
             "twice INT AS (pos * 2) VIRTUAL, n INT AUTO_INCREMENT UNIQUE, PRIMARY KEY(order_id, pos))",
             "INSERT INTO dbutiltest.line(order_id, pos, note) VALUES (1, 1, 'a'), (1, 2, NULL), (2, 1, 'c')",
             "CREATE VIEW dbutiltest.v AS SELECT order_id FROM dbutiltest.line").forEach { st.execute(it) }
    }
    // The introspector runs inside the use block, on the connection that just built the schema,
    // before that connection is closed.
    val introspector = MysqlBaseIntrospector.Factory(Dbms.MARIADB).createIntrospector(Dbms.MARIADB, project) { BasicModModel(MysqlBaseRoot(), it) }
    // The pattern limits the refresh to dbutiltest.
    val model = introspector.init(null, dataSource, TreePattern(listOf("dbutiltest")))
    introspector.introspect(c)
    (model.root as MysqlBaseRoot).schemas["dbutiltest"]!!.tables["line"]!!
  }

  @Test
  fun `DbImplUtil - search path switching on MariaDB, by the dialect's USE and through JDBC`() {
    // Called only to recreate the schema; the returned table is not needed here.
    line()
    val dialect = DbImplUtil.getDatabaseDialect(dataSource)
    val path = SearchPath.of(ObjectPath.create("dbutiltest", ObjectKind.SCHEMA))
    // MariaDB's dialect switches with USE and a backquoted name.
    assertEquals("USE `dbutiltest`", DbImplUtil.getSearchPathSql(path, dataSource, dialect))
    DatabaseConnectionManager.getInstance().connect(dataSource, password).let { c ->
      assertFalse(DbImplUtil.switchSchemaThroughJdbc(path, c, dataSource))
      // switchSchemaThroughJdbc returned false for this data source, so the USE statement is run
      // by hand before the path is read back.
      c.remoteConnection.createStatement().use { it.execute(DbImplUtil.getSearchPathSql(path, dataSource, dialect)) }
      assertEquals("dbutiltest", dialect.tryToLoadSearchPath(c)!!.current.name)
      // SHOW CREATE TABLE on v is recognised as a view.
      assertEquals(ObjectKind.VIEW, DbImplUtil.getTableKind(c, "SHOW CREATE TABLE v"))
      c.close()
    }
    // An UNKNOWN data source on the same server gets the generic dialect. There JDBC switching to
    // the DATABASE path returns true, and the loaded path's current entry is that database.
    val generic = LocalDataSource().apply { url = this@DbImplUtilTest.url; username = user; info.dbms = Dbms.UNKNOWN }
    val database = SearchPath.of(ObjectPath.create("dbutiltest", ObjectKind.DATABASE))
    DatabaseConnectionManager.getInstance().connect(generic, password).let { c ->
      assertTrue(DatabaseDialects.isGenericDialect(DbImplUtil.getDatabaseDialect(generic)) && DbImplUtil.switchSchemaThroughJdbc(database, c, generic))
      assertEquals(database!!.current, DbImplUtil.getDatabaseDialect(generic).tryToLoadSearchPath(c)!!.current)
      c.close()
    }
    // With schema control FORBID, getSearchPathSql returns null.
    dataSource.setSchemaControl(SchemaControl.FORBID)
    assertNull(DbImplUtil.getSearchPathSql(path, dataSource, dialect))
    val schema = database!!.current.append("s", ObjectKind.SCHEMA)
    // For a schema under a database, the auto-switch path's current entry is the database.
    assertEquals(database.current, DbImplUtil.getAutoSwitchPath(dataSource, SearchPath.of(schema))!!.current)
    // Paths in one database share a "dbutiltest:" prefix with their schema names comma-separated.
    // Groups are joined by "; ", and the lone other.u is written dotted.
    assertEquals("dbutiltest: s, t; other.u", DbImplUtil.searchPathPresentation(
      listOf(schema, database.current.append("t", ObjectKind.SCHEMA), ObjectPath.create("other", ObjectKind.DATABASE).append("u", ObjectKind.SCHEMA))))
  }

  @Test
  fun `DbImplUtil - a table of the introspected model - its row identity, special values, lookups and connections`() {
    val line = line()
    // Grid column names differ in case from the table's ("POS" for pos), and b is a BLOB the table
    // does not have.
    val columns = listOf(GridColumn("note", Types.LONGVARCHAR, "TEXT", "java.lang.String"), GridColumn("POS", Types.INTEGER, "INT"),
                         GridColumn("order_id", Types.INTEGER, "INT"), GridColumn("b", Types.BLOB, "BLOB"))
    // With the table, only its primary key columns are used, in the grid's order. Without a table,
    // every grid column but the BLOB is used.
    assertEquals(listOf("POS", "order_id"), DbImplUtil.getWhereClauseColumns(line, columns, Dbms.MARIADB).map { it.name })
    assertEquals(listOf("note", "POS", "order_id"), DbImplUtil.getWhereClauseColumns(null, columns, Dbms.MARIADB).map { it.name })
    // Special values per column name.
    val special = line.columns.associate { it.name to DbImplUtil.getSpecialValues(it, Dbms.MARIADB) }
    // item is NOT NULL with a default, so only DEFAULT is offered; the generated column twice gets
    // NULL and COMPUTED.
    assertEquals(EnumSet.of(ReservedCellValue.DEFAULT), special["item"])
    assertEquals(EnumSet.of(ReservedCellValue.NULL, ReservedCellValue.COMPUTED), special["twice"])
    // The AUTO_INCREMENT column n defaults to GENERATED. pos has no special null default on
    // MariaDB, but the same column gives UNSET for MONGO.
    assertEquals(ReservedCellValue.GENERATED, DbImplUtil.getDefaultNullValue(line.columns["n"], Dbms.MARIADB))
    assertNull(DbImplUtil.getDefaultNullValue(line.columns["pos"], Dbms.MARIADB))
    assertEquals(ReservedCellValue.UNSET, DbImplUtil.getDefaultNullValue(line.columns["pos"], Dbms.MONGO))
    assertEquals(Dbms.MARIADB, DbImplUtil.guessDbms(line))
    assertEquals(Dbms.MARIADB, DbImplUtil.guessDatabaseDialect(line)!!.dbms)
    // For a MySQL URL, dynamic schema switching follows isReadOnly.
    assertTrue(DbImplUtil.supportsDynamicSchemaSwitching(LocalDataSource().apply { url = "jdbc:mysql://h/"; isReadOnly = false }))
    assertFalse(DbImplUtil.supportsDynamicSchemaSwitching(LocalDataSource().apply { url = "jdbc:mysql://h/"; isReadOnly = true }))
    assertTrue(DbImplUtil.isGenericSupport(Dbms.UNKNOWN) && !DbImplUtil.isGenericSupport(Dbms.CASSANDRA))
    val connection = DatabaseConnectionManager.getInstance().connect(dataSource, password)
    // The count covers the manager's active connections for this data source. After close,
    // isConnected reports false.
    assertEquals(1, DbImplUtil.getActiveConnectionCount(dataSource))
    connection.close()
    assertFalse(DbImplUtil.isConnected(project, dataSource))
  }

  @Test
  fun `a WHERE condition over a two-column key`() {
    val line = line()
    val columns: List<DasColumn> = line.columns.toList()
    val where = DdlBuilder()
    // Key names match regardless of case ("ORDER_ID" matches order_id), and the output uses the
    // model's names. Each row becomes an AND group, and the groups are joined by OR. A null value
    // becomes IS NULL and adds no parameter, so six values give five parameters.
    DbImplUtil.defaultWhereCondition(arrayOf("pos", "ORDER_ID"), listOf(arrayOf<String?>("2", "1"), arrayOf<String?>("1", "2"), arrayOf<String?>("9", null)), null)
      .accept(where, columns, Dbms.MARIADB)
    assertEquals("(pos = ? AND order_id = ?) OR (pos = ? AND order_id = ?) OR (pos = ? AND order_id IS NULL)", where.toString())
    assertEquals(listOf("2", "1", "1", "2", "9"), where.parameters)
    DriverManager.getConnection(url, user, password).use { c ->
      c.prepareStatement("SELECT note FROM dbutiltest.line WHERE $where ORDER BY note").use { st ->
        where.parameters.forEachIndexed { i, v -> st.setObject(i + 1, v) }
        // (pos 2, order_id 1) has a NULL note and (pos 1, order_id 2) has 'c'; (pos 9) matches
        // nothing. Ascending ORDER BY puts NULL first in MariaDB.
        st.executeQuery().use { rs -> assertTrue(rs.next() && rs.getString(1) == null && rs.next() && rs.getString(1) == "c" && !rs.next()) }
      }
    }
    val single = DdlBuilder()
    // With one key column, the rows fold into an IN list.
    DbImplUtil.defaultWhereCondition(arrayOf("pos"), listOf(arrayOf("1"), arrayOf("2")), null).accept(single, columns, Dbms.MARIADB)
    assertEquals("pos IN (?, ?)", single.toString())
    val item = DdlBuilder()
    // The return value is the number of parameters added. The null ROWID writes IS NULL with no
    // prefix and adds 0; the PostgreSQL point is written as "t.p ~= ?" and adds 1.
    assertEquals(0, DbImplUtil.composeWhereItemWithParameters(item, GridColumn("ROWID", Types.ROWID, "ROWID"), true, "t", Dbms.ORACLE, true))
    assertEquals(1, DbImplUtil.composeWhereItemWithParameters(item.space(), GridColumn("p", Types.OTHER, "point"), false, "t", Dbms.POSTGRES, false))
    assertEquals("ROWID IS NULL t.p ~= ?", item.toString())
  }

  @Test
  fun `DbImplUtil - value hash codes and script files`() {
    // The hash treats 5 and 5L alike, null and ReservedCellValue.NULL alike, byte arrays by
    // content, and a CLOB by its text.
    assertEquals(DbImplUtil.valueHashCode(5), DbImplUtil.valueHashCode(5L))
    assertTrue(DbImplUtil.valueHashCode(1) != DbImplUtil.valueHashCode(1.5))
    assertEquals(DbImplUtil.valueHashCode(null), DbImplUtil.valueHashCode(ReservedCellValue.NULL))
    assertEquals(DbImplUtil.valueHashCode(byteArrayOf(1, 2)), DbImplUtil.valueHashCode(byteArrayOf(1, 2)))
    assertEquals(DbImplUtil.valueHashCode("x"), DbImplUtil.valueHashCode(LobInfo.ClobInfo("x")))
    val dir = Files.createTempDirectory("scripts")
    // Empty files in a temporary directory, wrapped as VirtualFile.
    val (sql, mjs, txt) = listOf("a.sql", "b.mjs", "c.txt").map { VirtualFile(Files.createFile(dir.resolve(it))) }
    // Only .sql counts as a script. The .mjs file counts as a JS script once a MongoDB data source
    // is added to the project.
    assertTrue(DbImplUtil.isScriptFile(project, sql) && !DbImplUtil.isScriptFile(project, mjs) && !DbImplUtil.isScriptFile(project, txt))
    DbPsiFacade.getInstance(project).addDataSource(LocalDataSource().apply { url = "jdbc:mongodb://h/db" })
    assertTrue(DbImplUtil.isJSScriptFile(project, mjs))
    // A path under the DbSrcFileSystem root, made of the data source, schema:s and view:v.sql, is
    // a database file whose kind getKind reads as VIEW.
    val stored = VirtualFile(DbSrcFileSystem.getInstance().root.resolve(Path.of("ds1", "schema:s", "view:v.sql")))
    assertTrue(DbImplUtil.isDatabaseVirtualFile(stored) && !DbImplUtil.isDatabaseVirtualFile(txt))
    assertEquals(ObjectKind.VIEW, DbImplUtil.getKind(stored))
  }
}
