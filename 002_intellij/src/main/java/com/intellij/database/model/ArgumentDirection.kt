package com.intellij.database.model

/** How a routine argument passes its value; RETURN is a function's result. */
enum class ArgumentDirection { IN, OUT, INOUT, RETURN }
