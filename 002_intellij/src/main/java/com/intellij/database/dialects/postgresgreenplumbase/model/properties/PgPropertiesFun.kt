package com.intellij.database.dialects.postgresgreenplumbase.model.properties

/** An id as serialized text: empty for the missing id ([Long.MIN_VALUE]). */
internal fun Long.nullizeId(): String = if (this == Long.MIN_VALUE) "" else toString()

/** Escapes `%` and the field separator `|`, so a serialized value never splits. */
internal fun String.escapeAm(): String = replace("%", "%25").replace("|", "%7C")

/**
 * Reverses escapeAm: %7C first, then %25, so "%257C" gives "%7C", not "|".
 */
internal fun String.unescapeAm(): String = replace("%7C", "|").replace("%25", "%")
