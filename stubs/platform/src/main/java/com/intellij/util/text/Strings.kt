// Stand-in for the IDE platform's Kotlin string functions in com.intellij.util.text, holding only what this project calls.
package com.intellij.util.text

/** null for a null or empty text (or, with [nullizeSpaces], a blank one); else the text itself. */
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || nullizeSpaces && isBlank()) null else this
