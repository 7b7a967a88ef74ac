package com.intellij.database.model.properties.references

/** A reference by a bare name (a collation, a table in the same schema). */
data class BasicNameReference(override val name: String) : BasicReference {
  companion object {
    /** Null for a null name. */
    @JvmStatic
    fun create(name: String?): BasicNameReference? = name?.let { BasicNameReference(it) }
  }
}
