package com.intellij.database.layoutedQueries

import com.intellij.database.remote.jdba.core.Layout
import java.sql.Connection

/** Queries run on one JDBC connection. Values are bound as parameters, in order. */
class DBTransaction(val connection: Connection) {
  /**
   * JDBC parameters count from 1, hence i + 1; the statement and result set are closed after
   * reading.
   */
  fun <T> runQuery(sql: String, layout: Layout<T>, vararg params: Any?): T =
    connection.prepareStatement(sql).use { st ->
      params.forEachIndexed { i, p -> st.setObject(i + 1, p) }
      st.executeQuery().use { layout.read(it) }
    }
}
