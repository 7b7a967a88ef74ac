/*
 * Runs the MySQL-family introspector against a live MariaDB server and checks the model it builds.
 * createFixture runs once before all tests and recreates the introtest database: two tables, a
 * view, a function, a trigger, an event, two roles and a login user with only SELECT. Each test
 * calls refresh, which picks the Dbms from the server's product name and initialises the
 * introspector on a given or new BasicModModel limited to introtest. It then introspects over the
 * connection passed in. The tests cover a full read, a read with source loading off, a second
 * refresh into the same model after a drop, and a user whose failing queries land in errors while
 * everything else is still read.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.introspection.DBIntrospectionOptions
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.NameValue
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.model.properties.ColumnKind
import com.intellij.database.util.TreePattern
import com.intellij.database.util.Version
import com.intellij.openapi.project.impl.ProjectImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.math.BigInteger
import java.sql.Connection
import java.sql.DriverManager
import java.util.BitSet

/**
 * Against the MariaDB server scripts/mariadb-start starts (its JDBC URL in DBIDE_MARIADB_URL, user and password in
 * DBIDE_MARIADB_USER / DBIDE_MARIADB_PASSWORD, default intro / intro). The fixture schema is created here.
 */
class MysqlBaseIntrospectorTest {
  companion object {
    /**
     * A system property is checked before the environment variable. With neither set, the
     * companion fails to initialise and every test in the class fails.
     */
    private val url = System.getProperty("dbide.mariadb.url") ?: System.getenv("DBIDE_MARIADB_URL")
                      ?: error("Set DBIDE_MARIADB_URL to the server scripts/mariadb-start starts")
    private val user = System.getenv("DBIDE_MARIADB_USER") ?: "intro"
    private val password = System.getenv("DBIDE_MARIADB_PASSWORD") ?: "intro"

    /**
     * Defaults to the fixture owner's credentials; the error test passes the limited user's
     * instead.
     */
    private fun connect(u: String = user, p: String = password): Connection = DriverManager.getConnection(url, u, p)

    @JvmStatic
    @BeforeAll
    fun createFixture() {
      // Statements run in list order. USE introtest makes the unqualified CREATE statements land
      // in the new database, and r_writer is created last because its ADMIN clause names
      // intro_limited, which is created just before it.
      connect().use { c ->
        c.createStatement().use { st ->
          listOf(
            "DROP DATABASE IF EXISTS introtest",
            "CREATE DATABASE introtest",
            "USE introtest",
            "CREATE TABLE author(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) NOT NULL DEFAULT 'anon' COMMENT 'who', " +
            "nick VARCHAR(20), created TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP, " +
            "CONSTRAINT ck_name CHECK (name<>'')) ROW_FORMAT=DYNAMIC COMMENT 'authors'",
            "CREATE TABLE book(id INT PRIMARY KEY, author_id INT, title VARCHAR(200), twice INT AS (id*2) VIRTUAL, " +
            "KEY ix_title(title(10) DESC), CONSTRAINT fk_author FOREIGN KEY (author_id) REFERENCES author(id) ON DELETE CASCADE)",
            "CREATE VIEW v_books AS SELECT b.title, a.name FROM book b JOIN author a ON a.id = b.author_id",
            "CREATE FUNCTION f_count(p_author INT) RETURNS INT READS SQL DATA RETURN (SELECT COUNT(*) FROM book WHERE author_id = p_author)",
            "CREATE TRIGGER trg BEFORE INSERT ON book FOR EACH ROW SET NEW.title = TRIM(NEW.title)",
            "CREATE EVENT ev ON SCHEDULE EVERY 1 DAY DO DELETE FROM book WHERE id < 0",
            "DROP ROLE IF EXISTS r_reader",
            "CREATE ROLE r_reader",
            "GRANT SELECT ON introtest.* TO r_reader",
            "GRANT SELECT (id, name) ON introtest.author TO r_reader",
            "DROP ROLE IF EXISTS r_writer",
            "DROP USER IF EXISTS 'intro_limited'@'%'",
            "CREATE USER 'intro_limited'@'%' IDENTIFIED BY 'limited'",
            "GRANT SELECT ON introtest.* TO 'intro_limited'@'%'",
            "CREATE ROLE r_writer WITH ADMIN 'intro_limited'@'%'",
          ).forEach { st.execute(it) }
        }
      }
    }
  }

  /** The IDE's refresh: the factory's introspector fills [model] (a new one when null) from the server. */
  private fun refresh(c: Connection, model: BasicModModel? = null, dataSource: LocalDataSource = LocalDataSource()): Pair<BasicModModel, DBIntrospector> {
    // Choosing by product name lets the same helper run against a MySQL or a MariaDB server.
    val dbms = if (c.metaData.databaseProductName.contains("MariaDB")) Dbms.MARIADB else Dbms.MYSQL
    val factory = MysqlBaseIntrospector.Factory(dbms)
    // Fails early if the factory does not accept the version string the server reports.
    assertTrue(factory.isSupported(Version.parse(c.metaData.databaseProductVersion)))
    // The lambda builds the model only when init receives null.
    val introspector = factory.createIntrospector(dbms, ProjectImpl("test", ".")) { BasicModModel(MysqlBaseRoot(), it) }
    // The TreePattern limits reading to introtest. The model init returns is the one passed in
    // when there is one, which the drop test relies on.
    val m = introspector.init(model, dataSource, TreePattern(listOf("introtest")))
    introspector.introspect(c)
    return m to introspector
  }

  private fun schema(model: BasicModModel) = (model.root as MysqlBaseRoot).schemas["introtest"]!!

  @Test
  fun introspectsTheFixture() = connect().use { c ->
    val (model, introspector) = refresh(c)
    // The empty-errors check comes first, so a failed query shows here rather than as some missing
    // object further down.
    assertEquals(emptyList<Exception>(), introspector.errors)
    val root = model.root as MysqlBaseRoot
    assertEquals("InnoDB", root.defaultEngine)
    // Roles appear among the users and are marked as unable to log in.
    val reader = root.users.single { it.name == "r_reader" }
    assertFalse(reader.canLogin)
    // current_user() returns "name@host". Splitting on '@' finds the account this connection uses,
    // whose only role grant is r_reader.
    val (me, myHost) = c.createStatement().use { st -> st.executeQuery("select current_user()").use { it.next(); it.getString(1) } }.split('@')
    val intro = root.users.single { it.name == me && it.host == myHost }
    assertEquals(listOf("r_reader"), intro.roleGrants.map { it.name })
    val limited = root.users.single { it.name == "intro_limited" }
    assertEquals(listOf("r_writer"), limited.roleGrants.map { it.name })
    // Apart from the two roles, every account must be a login user with no role grants, except the
    // connecting user and intro_limited.
    assertTrue(root.users.filter { it.name != "r_reader" && it.name != "r_writer" }.all { it.canLogin && it.roleGrants.isEmpty() || it === intro || it === limited })

    val s = schema(model)
    assertEquals(setOf("author", "book"), s.tables.map { it.name }.toSet())
    assertEquals(listOf("v_books"), s.views.map { it.name })
    // The view was created without a comment, and its comment reads as null.
    assertNull(s.views["v_books"]!!.comment)
    val author = s.tables["author"]!!
    assertEquals("authors", author.comment)
    // The table options hold the single ROW_FORMAT entry as one lowercase name=value text.
    assertEquals(listOf(NameValue("row_format=DYNAMIC")), author.options)
    val name = author.columns["name"]!!
    assertTrue(name.notNull)
    // A default keeps its SQL form, quotes included. A column declared without DEFAULT, like nick,
    // gives null.
    assertEquals("'anon'", name.defaultExpression)
    assertEquals("who", name.comment)
    assertNull(author.columns["nick"]!!.defaultExpression)
    // CURRENT_TIMESTAMP in the DDL is expected back in the server's form, with parentheses.
    assertEquals("current_timestamp()", author.columns["created"]!!.onUpdate)
    // The table is empty, so the auto-increment value read is 1.
    assertEquals(BigInteger.ONE, author.columns["id"]!!.autoIncrement)
    assertEquals(listOf("id"), author.keys["PRIMARY"]!!.colNames)
    // The check predicate is compared in the server's normalised form, with backquoted names and
    // spaces around the operator.
    assertEquals("`name` <> ''", author.checks["ck_name"]!!.predicate)

    val book = s.tables["book"]!!
    val twice = book.columns["twice"]!!
    assertEquals(ColumnKind.GENERATED_VIRTUAL, twice.columnKind)
    // A generated column's expression is stored in defaultExpression; columnKind is what marks it
    // as virtual.
    assertEquals("`id` * 2", twice.defaultExpression)
    val ix = book.indices["ix_title"]!!
    assertFalse(ix.isUnique)
    // prefixLengths has one entry per index column, 10 for title(10), and the DESC column goes
    // into reverseColNames.
    assertEquals(listOf(10), ix.prefixLengths)
    assertEquals(setOf("title"), ix.reverseColNames)
    val fk = book.foreignKeys["fk_author"]!!
    assertEquals(listOf("author_id"), fk.colNames)
    assertEquals(author, fk.refTable)
    assertEquals(listOf("id"), fk.refColNames)
    assertEquals(CascadeRule.cascade, fk.onDelete)
    // The foreign key has no ON UPDATE clause, so onUpdate reads as no_action.
    assertEquals(CascadeRule.no_action, fk.onUpdate)
    assertEquals(listOf("trg"), book.triggers.map { it.name })

    val f = s.routines["f_count"]!!
    assertEquals(DasRoutine.Kind.FUNCTION, f.routineKind)
    // Position 0 is the function's return value, with an empty name, so the first parameter is at
    // 1.
    assertEquals(listOf("" to 0.toShort(), "p_author" to 1.toShort()), f.arguments.map { it.name to it.position })
    assertEquals(listOf("ev"), s.events.map { it.name })
    // the bodies cut out of SHOW CREATE by the parser
    assertEquals("SET NEW.title = TRIM(NEW.title)", book.triggers["trg"]!!.sourceText.toString())
    assertEquals("RETURN (SELECT COUNT(*) FROM book WHERE author_id = p_author)", f.sourceText.toString())
    assertEquals("DELETE FROM book WHERE id < 0", s.events["ev"]!!.sourceText.toString())

    // The schema's grant list holds r_reader's column grant on author as one TABLE grant. subs
    // marks the granted columns by position: id is 1 and name is 2.
    val readerGrants = s.grants.filter { it.grantee == "r_reader" }
    assertEquals(listOf(ObjectKind.TABLE to "SELECT"), readerGrants.map { it.kind to it.permission })
    assertEquals(BitSet().apply { set(1); set(2) }, readerGrants.single().subs)

    // retrieveNativeDefinitions maps each object to its definition texts. book gets one, the
    // server's CREATE TABLE text, which includes the foreign key.
    val ddl = introspector.retrieveNativeDefinitions(c, ObjectKind.TABLE, listOf(book))[book]!!.single()
    // The second argument is the failure message, so a mismatch prints the whole DDL.
    assertTrue(ddl.startsWith("CREATE TABLE `book`") && "fk_author" in ddl, ddl)
  }

  @Test
  fun sourcesAreNotReadWhenTheDataSourceDoesNotLoadThem() = connect().use { c ->
    val (none, _) = refresh(c, dataSource = LocalDataSource().apply { sourceLoading = DBIntrospectionOptions.SourceLoading.NONE })
    // With SourceLoading.NONE the event is still in the model, but its sourceText stays null.
    assertNull(schema(none).events["ev"]!!.sourceText)
  }

  @Test
  fun aDroppedTableLeavesTheModelOnRefresh() = connect().use { c ->
    c.createStatement().use { it.execute("CREATE TABLE introtest.scratch(x INT, KEY ix_x(x))") }
    // The scratch table, created just above with an index, exists only for this first refresh.
    val (model, _) = refresh(c)
    val book = schema(model).tables["book"]!!
    assertNotNull(schema(model).tables["scratch"])
    c.createStatement().use { it.execute("DROP TABLE introtest.scratch") }
    // Passing the existing model makes the introspector update it instead of building a new one.
    val (again, introspector) = refresh(c, model)
    assertTrue(again === model)
    assertEquals(emptyList<Exception>(), introspector.errors)
    assertEquals(setOf("author", "book"), schema(model).tables.map { it.name }.toSet())
    // what is still there is the same object, with its children synchronised, not duplicated
    assertTrue(schema(model).tables["book"] === book)
    // book keeps one foreign key and the four columns in table order after the second refresh.
    assertEquals(listOf("fk_author"), book.foreignKeys.map { it.name })
    assertEquals(listOf("id", "author_id", "title", "twice"), book.columns.map { it.name })
  }

  @Test
  fun aQueryErrorIsRecordedAndPassedOver() = connect("intro_limited", "limited").use { c ->
    val (model, introspector) = refresh(c)
    // mysql.user is not readable for this user: the users query fails, the rest is read
    assertTrue(introspector.errors.any { "user" in it.message.orEmpty() }, introspector.errors.toString())
    // intro_limited only has SELECT on introtest.*. errors collects the failure instead of
    // stopping the refresh, and the tables are still found.
    val s: MysqlBaseSchema = schema(model)
    assertEquals(setOf("author", "book"), s.tables.map { it.name }.toSet())
    // author still has all four columns, so the failed users query did not cut short the reading
    // of tables.
    assertEquals(4, s.tables["author"]!!.columns.count())
  }
}
