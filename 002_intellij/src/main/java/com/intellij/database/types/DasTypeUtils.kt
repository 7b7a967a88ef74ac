@file:JvmName("DasTypeUtilsKt")
package com.intellij.database.types

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.DataTypeFactory

/** The bare type name ({@code int} for {@code int(11) unsigned}). */
fun getTypeName(type: DasType?): String = when (type) {
  // No type gives an empty name. Other types are parsed from their spelling unless they already
  // hold a DataType.
  null -> ""
  is DasUnresolvedTypeReference -> type.dataType.typeName
  else -> DataTypeFactory.of(type.specification).typeName
}

/** The type as the model of [obj] keeps it: a type known by its spelling. */
fun DasType.remapAgainst(@Suppress("UNUSED_PARAMETER") obj: BasicElement): DasType =
  this as? DasUnresolvedTypeReference ?: DasUnresolvedTypeReference.of(DataTypeFactory.of(specification))
