package com.intellij.database.dialects.base.introspector

/** Remembers the last element looked up by name, for rows that come grouped by it. */
class NameCache<T> {
  /**
   * Null until a lookup finds something; a lookup that finds nothing leaves it as it was.
   */
  var v: T? = null
}
