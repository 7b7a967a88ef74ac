package com.intellij.database.util.common

/** The string repeated n times. */
fun String.replicate(n: Int): String = repeat(maxOf(n, 0))
