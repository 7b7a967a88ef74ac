package com.intellij.database.remote.jdba.core

import java.sql.ResultSet

/** Reads a whole query result. */
fun interface Layout<T> {
  fun read(rs: ResultSet): T
}
