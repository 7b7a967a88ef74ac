package com.intellij.database.dialects.base.generator

/** Appends the indentation of nesting depth [d], two spaces a level. */
internal fun indent(sb: StringBuilder, d: Int): StringBuilder = sb.apply { repeat(d) { append("  ") } }
