/*
 * Checks how the MySQL explain-plan provider chooses what it supports and how it turns EXPLAIN
 * output into a PlanNode tree. The first two tests need no server: they check version and analyze
 * thresholds, the builder picked, the statement text, and tree-format EXPLAIN ANALYZE text parsed
 * into operations and properties. The third test runs plain tabular EXPLAIN on a MariaDB server
 * reached through DBIDE_MARIADB_URL. It passes the result rows, as column-label maps, to the
 * MariaDB provider's builder.
 */
package com.intellij.database.dialects.mysql.plan

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dialects.base.plan.PlanNode
import com.intellij.database.dialects.mysqlbase.plan.MysqlBaseExplainPlanProvider
import com.intellij.database.dialects.mysqlbase.plan.MysqlBasePlanModelBuilder
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.sql.DriverManager

class MysqlExplainPlanProviderTest {
  private val provider = MysqlExplainPlanProvider(Dbms.MYSQL)

  @Test
  fun `version thresholds`() {
    // With the analyze flag set, support starts exactly at 8.0.18 for both checks. Without the
    // flag, 5.7 passes both checks.
    assertFalse(provider.isSupported(Version.of(8, 0, 17), true))
    assertTrue(provider.isSupported(Version.of(8, 0, 18), true))
    assertFalse(provider.isRawSupported(Version.of(8, 0, 17), true))
    assertTrue(provider.isRawSupported(Version.of(8, 0, 18), true))
    assertTrue(provider.isSupported(Version.of(5, 7), false) && provider.isRawSupported(Version.of(5, 7), false))
    // Without analyze, the version decides the builder: 8.0.15 gets the base tabular builder and
    // 8.0.16 gets the tree builder. With analyze, even 5.7 gets the tree builder.
    assertInstanceOf(MysqlBasePlanModelBuilder::class.java, provider.createBuilder(Version.of(8, 0, 15), false))
    assertInstanceOf(MysqlTreePlanModelBuilder::class.java, provider.createBuilder(Version.of(8, 0, 16), false))
    assertInstanceOf(MysqlTreePlanModelBuilder::class.java, provider.createBuilder(Version.of(5, 7), true))
  }

  @Test
  fun `explain analyze is read into the plan tree`() {
    // The analyze flag only inserts ANALYZE after EXPLAIN; the query text is appended unchanged.
    assertEquals("explain analyze select 1", provider.createRawExplainTask(LocalDataSource(), true)!!.sqlExplainPlan(DdlBuilder(), "select 1").toString())
    assertEquals("explain select 1", provider.createRawExplainTask(LocalDataSource(), false)!!.sqlExplainPlan(DdlBuilder(), "select 1").toString())
    // trimMargin strips everything up to the '|', so each line keeps the spaces before its "->".
    // The nesting asserted below follows that indentation.
    val text = """
      |-> Nested loop inner join  (cost=4.95 rows=9) (actual time=0.153..0.200 rows=9 loops=1)
      |    -> Filter: (b.author_id is not null)  (cost=1.15 rows=9) (actual time=0.097..0.129 rows=9 loops=1)
      |        -> Table scan on b  (cost=1.15 rows=9) (actual time=0.096..0.124 rows=9 loops=1)
      |    -> Single-row index lookup on a using PRIMARY (id=b.author_id)  (cost=0.27 rows=1) (never executed)
      """.trimMargin()
    // The whole text goes in as a single row with one EXPLAIN column. The returned root has one
    // child, the top "->" line.
    val join = (provider.createBuilder(Version.of(8, 0, 18), true)!!.build(listOf(mapOf("EXPLAIN" to text))) as PlanNode).children.single()
    assertEquals("Nested loop inner join", join.operation)
    assertEquals(listOf("Filter: (b.author_id is not null)", "Single-row index lookup on a using PRIMARY (id=b.author_id)"), join.children.map { it.operation })
    // Worked example: "(cost=1.15 rows=9) (actual time=0.096..0.124 rows=9 loops=1)" splits into
    // cost and rows. The keys of the second group get an "actual " prefix, so its rows becomes
    // "actual rows". The operation keeps only the text before the groups.
    assertEquals(mapOf("cost" to "1.15", "rows" to "9", "actual time" to "0.096..0.124", "actual rows" to "9", "actual loops" to "1"),
                 join.children[0].children.single().properties)
    // A "(never executed)" group has no key=value pairs, so its whole text is stored under
    // "actual".
    assertEquals(mapOf("cost" to "0.27", "rows" to "1", "actual" to "never executed"), join.children[1].properties)
  }

  /** Against the MariaDB server scripts/mariadb-start starts (its JDBC URL in DBIDE_MARIADB_URL), which has plain EXPLAIN only. */
  @Test
  fun `plain EXPLAIN on MariaDB is built into the plan`() {
    // An unset variable fails the test instead of skipping it. The user and password fall back to
    // intro.
    val url = System.getenv("DBIDE_MARIADB_URL") ?: error("Set DBIDE_MARIADB_URL to the server scripts/mariadb-start starts")
    val family = MysqlBaseExplainPlanProvider(Dbms.MARIADB)
    // The MariaDB provider has no builder for analyze output, so createBuilder gives null.
    assertNull(family.createBuilder(Version.of(10, 11), true))
    DriverManager.getConnection(url, System.getenv("DBIDE_MARIADB_USER") ?: "intro", System.getenv("DBIDE_MARIADB_PASSWORD") ?: "intro").use { c ->
      c.createStatement().use { st ->
        listOf("DROP DATABASE IF EXISTS plantest", "CREATE DATABASE plantest",
               "CREATE TABLE plantest.author(id INT PRIMARY KEY)", "CREATE TABLE plantest.book(id INT PRIMARY KEY, author_id INT)",
               "INSERT INTO plantest.author VALUES (1), (2)", "INSERT INTO plantest.book VALUES (1, 1), (2, 1), (3, 2)").forEach { st.execute(it) }
        val sql = family.createRawExplainTask(LocalDataSource(), false)!!
          .sqlExplainPlan(DdlBuilder(), "select * from plantest.book b join plantest.author a on a.id = b.author_id").toString()
        // Each row becomes a map keyed by column label, in column order. generateSequence stops at
        // the first null, which is when rs.next() returns false.
        val rows = st.executeQuery(sql).use { rs ->
          generateSequence { if (rs.next()) (1..rs.metaData.columnCount).associate { rs.metaData.getColumnLabel(it) to rs.getObject(it) } else null }.toList()
        }
        // The tabular rows are grouped under one node named by select type and id. It has one
        // child per table alias, compared as a set so the test does not depend on the order the
        // server reads the tables in.
        val select = (family.createBuilder(Version.of(10, 11), false)!!.build(rows) as PlanNode).children.single()
        assertEquals("SIMPLE #1", select.operation)
        assertEquals(setOf("table a", "table b"), select.children.map { it.operation }.toSet())
        assertEquals("PRIMARY", select.children.single { it.operation == "table a" }.properties["key"])
        // The drop runs only when every assertion passed. A leftover database is cleared by the
        // next run's DROP DATABASE IF EXISTS.
        st.execute("DROP DATABASE plantest")
      }
    }
  }
}
