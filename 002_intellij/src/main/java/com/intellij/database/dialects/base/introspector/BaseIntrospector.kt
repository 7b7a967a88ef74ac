package com.intellij.database.dialects.base.introspector

import com.intellij.database.introspection.DBIntrospector

/** An introspector of this project's base; [Nature] tells how it reads the server. */
interface BaseIntrospector : DBIntrospector {
  /**
   * Open so that natures other than DefaultNature can extend it.
   */
  open class Nature

  /** Reads the server's catalog through SQL. */
  object DefaultNature : Nature()
}
