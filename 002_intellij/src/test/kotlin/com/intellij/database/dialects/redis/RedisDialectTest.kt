/*
 * Checks the Redis dialect found from a jdbc:redis data source: how it switches schemas, how it
 * quotes names, which features it reports as unsupported, and which statements make the model
 * re-read. The first test opens a connection through DatabaseConnectionManager. It expects the
 * loaded current schema to be the database number from the URL, and the connection to leave the
 * active list once it is closed.
 */
package com.intellij.database.dialects.redis

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.SearchPath
import com.intellij.database.util.SqlDialects
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.sql.psi.SqlStatement
import com.intellij.sql.psi.impl.parseSqlFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Through a Redis data source: its connections come from the stand-in Redis JDBC driver in stubs/platform. */
class RedisDialectTest {
  private val dataSource = LocalDataSource().apply { url = "jdbc:redis://localhost:6379/3" }
  /**
   * The data source has only a URL set, so the dialect comes from it; the !! fails construction
   * when nothing matches.
   */
  private val dialect = DbImplUtilCore.guessDatabaseDialect(dataSource)!!

  @Test
  fun `switches schemas with SELECT and loads the connection's`() {
    assertEquals(Dbms.REDIS, dialect.dbms)
    // Only a SCHEMA path produces SQL, "SELECT" followed by its name. The same name as a DATABASE
    // gives null.
    assertEquals("SELECT 5", dialect.sqlSetSearchPath(SearchPath.of(ObjectPath.create("5", ObjectKind.SCHEMA))))
    assertNull(dialect.sqlSetSearchPath(SearchPath.of(ObjectPath.create("5", ObjectKind.DATABASE))))
    val connection = DatabaseConnectionManager.getInstance().connect(dataSource, null)
    assertEquals(1, DatabaseConnectionManager.getInstance().activeConnections.count { it.connectionPoint === dataSource })
    // The URL ends in /3, and the current entry of the loaded search path is schema "3".
    assertEquals(ObjectPath.create("3", ObjectKind.SCHEMA), dialect.tryToLoadSearchPath(connection)!!.current)
    connection.close()
    assertEquals(0, DatabaseConnectionManager.getInstance().activeConnections.count { it.connectionPoint === dataSource })
  }

  @Test
  fun `writes names unqualified and refreshes after DML and DDL`() {
    // A bare schema object with no parent, just enough to pass as the context of
    // qualifiedIdentifier.
    val schema = object : DasObject {
      override val name = "3"
      override val kind = ObjectKind.SCHEMA
      override val dasParent: DasObject? = null
    }
    // The name is quoted because of its colon, and no schema prefix is written even though a
    // schema is given.
    assertEquals("\"user:1\"", dialect.qualifiedIdentifier(DdlBuilder(), "user:1", null, schema).toString())
    assertFalse(dialect.supportsEmptyTables() || dialect.supportsCommonTableExpression() || dialect.supportsInsertInto())
    val file = parseSqlFile("c.sql", "insert into k values (1); select 1; delete from k; create table t(a int)",
                            SqlDialects.getDialect(Dbms.REDIS), ProjectImpl("redis", "."))
    // Expected per statement: insert true, select false, delete true, create table true, so only
    // the plain select does not trigger introspection.
    assertEquals(listOf(true, false, true, true), file.children.filterIsInstance<SqlStatement>().map { dialect.triggersIntrospection(it) })
  }
}
