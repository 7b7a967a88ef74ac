package com.intellij.database.types

import com.intellij.database.model.properties.DataType

/** A type known by its server spelling only, not resolved to a type object. */
data class DasUnresolvedTypeReference(val dataType: DataType) : DasType {
  override val specification: String
    get() = dataType.specification

  /**
   * Prints the spelling rather than the data-class form DasUnresolvedTypeReference(dataType=...).
   */
  override fun toString() = specification

  companion object {
    @JvmStatic
    fun of(dataType: DataType) = DasUnresolvedTypeReference(dataType)
  }
}
