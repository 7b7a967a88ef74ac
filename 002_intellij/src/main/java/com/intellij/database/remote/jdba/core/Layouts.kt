package com.intellij.database.remote.jdba.core

import java.lang.reflect.Field
import java.math.BigDecimal
import java.math.BigInteger
import java.sql.ResultSet
import java.sql.SQLException

/** Ready-made layouts. */
object Layouts {
  /** The first row; a result without rows is an error. */
  @JvmStatic
  fun <T> rowOf(row: RowLayout<T>): Layout<T> = Layout { rs ->
    if (!rs.next()) throw SQLException("The query returned no rows")
    // Only the first row is read; any further rows are left unread.
    row.read(rs)
  }

  /** Every row. */
  @JvmStatic
  fun <T> listOf(row: RowLayout<T>): Layout<List<T>> = Layout { rs ->
    val list = ArrayList<T>()
    // An empty result gives an empty list.
    while (rs.next()) list.add(row.read(rs))
    list
  }

  /** The first [n] columns of a row. */
  @JvmStatic
  fun <T> arrayOf(n: Int, cls: Class<T>): RowLayout<Array<T>> = RowLayout { rs ->
    @Suppress("UNCHECKED_CAST")
    val array = java.lang.reflect.Array.newInstance(cls, n) as Array<T>
    // JDBC columns count from 1; a value of another class fails the cast.
    for (i in 0 until n) array[i] = cls.cast(rs.getObject(i + 1))
    array
  }

  /**
   * A row as a new [cls] object: each column goes to the field whose name is the column label, compared ignoring case
   * (servers differ in the case of their labels). Columns without a field are skipped.
   */
  @JvmStatic
  fun <T : Any> classOf(cls: Class<T>): RowLayout<T> {
    // Keyed by lower-cased name; fields differing only in case keep the last one.
    val fields = cls.declaredFields.associateBy { it.name.lowercase() }
    // Made accessible once here rather than per row, so private fields can be set.
    fields.values.forEach { it.isAccessible = true }
    return RowLayout { rs ->
      val row = cls.getDeclaredConstructor().newInstance()
      val md = rs.metaData
      for (i in 1..md.columnCount) {
        val field = fields[md.getColumnLabel(i).lowercase()] ?: continue
        field.set(row, value(rs, i, field))
      }
      row
    }
  }

  private fun value(rs: ResultSet, i: Int, field: Field): Any? {
    val type = field.type
    // getBoolean gives false for SQL NULL, so a primitive boolean never needs the null path.
    if (type == java.lang.Boolean.TYPE) return rs.getBoolean(i)
    // SQL NULL gives 0 for primitive numbers, which cannot hold null; other fields get null.
    val v = rs.getObject(i) ?: return when (type) {
      java.lang.Short.TYPE -> 0.toShort()
      Integer.TYPE -> 0
      java.lang.Long.TYPE -> 0L
      else -> null
    }
    return when (type) {
      // Kotlin's String(ByteArray) reads the bytes as UTF-8.
      String::class.java -> if (v is ByteArray) String(v) else v.toString()
      java.lang.Short.TYPE, java.lang.Short::class.java -> (v as Number).toShort()
      Integer.TYPE, Integer::class.java -> (v as Number).toInt()
      java.lang.Long.TYPE, java.lang.Long::class.java -> (v as Number).toLong()
      java.lang.Boolean::class.java -> rs.getBoolean(i)
      // Other numbers go through their text and lose any fraction, e.g. 12.9 gives 12.
      BigInteger::class.java -> if (v is BigInteger) v else BigDecimal(v.toString()).toBigInteger()
      else -> v
    }
  }
}
