package com.intellij.database.model

/** An option such as {@code row_format=DYNAMIC}: a name with an optional value. */
data class NameValue(val name: String, val value: String? = null) {
  /**
   * Prints "row_format=DYNAMIC" with a value and the bare name without one.
   */
  override fun toString() = if (value == null) name else "$name=$value"
}
