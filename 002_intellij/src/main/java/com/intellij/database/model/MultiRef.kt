package com.intellij.database.model

/** References to several objects of type [T] by name, in order (the columns of a key). */
fun interface MultiRef<T : DasObject> {
  fun names(): List<String>

  /**
   * Walks the names() list in order.
   */
  fun iterate(): Iterator<String> = names().iterator()
}
