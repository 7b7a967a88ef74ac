package com.intellij.database.dialects.mysqlbase.model.properties.references

import com.intellij.database.model.properties.references.BasicReference

/** The collation of an object known by its character set only: the set's default collation. */
data class MysqlBaseCharsetReference(override val name: String) : BasicReference {
  companion object {
    /**
     * A null charset gives no reference.
     */
    @JvmStatic
    fun create(charset: String?): MysqlBaseCharsetReference? = charset?.let { MysqlBaseCharsetReference(it) }
  }
}
