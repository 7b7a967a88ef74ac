package com.intellij.database.types

import com.intellij.database.model.properties.DataTypeFactory

/** Types that every DBMS shares. */
object DasTypeServiceBase {
  /** The type of what names none. */
  @JvmField
  val UNKNOWN: DasType = DasUnresolvedTypeReference.of(DataTypeFactory.of(""))
}
