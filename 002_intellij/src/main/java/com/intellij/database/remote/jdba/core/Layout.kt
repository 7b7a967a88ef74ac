package com.intellij.database.remote.jdba.core

import java.sql.ResultSet
import java.sql.SQLException

/** Reads a whole query result. */
fun interface Layout<T> {
  /**
   * The layouts in Layouts call next first, so the result must still be before its first row.
   */
  @Throws(SQLException::class)
  fun read(rs: ResultSet): T
}
