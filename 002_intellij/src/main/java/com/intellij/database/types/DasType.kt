package com.intellij.database.types

/** The type of a column or an argument. */
interface DasType {
  /**
   * The type as written for the server, e.g. int(11) unsigned.
   */
  val specification: String
}
