/*
 * Singleton predicate that negates isWholeString(), accepting the other line comment blocks.
 */
package com.intellij.sql.formatter.model

private object LineCommentNotWholeString : (SqlLineCommentBlock) -> Boolean {
  override fun invoke(it: SqlLineCommentBlock): Boolean = !it.isWholeString()
}
