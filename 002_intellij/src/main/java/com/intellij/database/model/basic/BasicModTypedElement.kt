package com.intellij.database.model.basic

import com.intellij.database.types.DasType

/** An element with a data type (a column, an argument). */
interface BasicModTypedElement : BasicModNamedElement {
  /**
   * The type is null when it is not known.
   */
  var dasType: DasType?
  var notNull: Boolean
  var defaultExpression: String?
}
