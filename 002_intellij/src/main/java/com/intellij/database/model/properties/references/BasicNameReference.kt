package com.intellij.database.model.properties.references

import com.intellij.database.model.basic.BasicKey

/**
 * A reference by a bare name (a collation, a table in the same schema); [plainIdentifier] when it was written as a
 * plain name, [unrestricted] when it may name an object of any kind.
 */
data class BasicNameReference(override val name: String, val plainIdentifier: Boolean = true, val unrestricted: Boolean = false) :
  BasicReference {
  companion object {
    /** Null for a null name. */
    @JvmStatic
    fun create(name: String?): BasicNameReference? = name?.let { BasicNameReference(it) }

    /**
     * The flags are kept as given; a null name still gives null.
     */
    @JvmStatic
    fun create(name: String?, plainIdentifier: Boolean, unrestricted: Boolean): BasicNameReference? =
      name?.let { BasicNameReference(it, plainIdentifier, unrestricted) }

    /**
     * A key always gives a plain, restricted reference that keeps only the key's name.
     */
    @JvmStatic
    fun create(key: BasicKey): BasicNameReference = BasicNameReference(key.name)
  }
}
