/*
 * Singleton predicate that accepts line comment blocks whose isWholeString() returns true.
 */
package com.intellij.sql.formatter.model

private object LineCommentIsWholeString : (SqlLineCommentBlock) -> Boolean {
  override fun invoke(it: SqlLineCommentBlock) = it.isWholeString()
}
