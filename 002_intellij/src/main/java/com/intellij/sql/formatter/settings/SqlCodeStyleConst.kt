package com.intellij.sql.formatter.settings

/** The meanings of the values of the SQL code style settings. */
object SqlCodeStyleConst {
  /** A comma place: 0 as in the text, 1 before the elements, 2 after them, 4 as the rows of the list say; -1 the common setting. */
  @Retention(AnnotationRetention.SOURCE)
  @Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
  annotation class CommaPlusMagicValues
}
