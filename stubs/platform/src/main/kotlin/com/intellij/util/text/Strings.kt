// Stand-in for the IDE platform's com.intellij.util.text string extensions, holding only what this project calls.
package com.intellij.util.text

/** Null for a null or empty string, else the string. */
fun String?.nullize(): String? = if (isNullOrEmpty()) null else this
