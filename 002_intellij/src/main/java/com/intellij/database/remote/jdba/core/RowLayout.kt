package com.intellij.database.remote.jdba.core

import java.sql.ResultSet

/** Reads the current row of a query result. */
fun interface RowLayout<T> {
  /**
   * Called with the cursor already on a row; the caller moves it.
   */
  fun read(rs: ResultSet): T
}
