package com.intellij.database.model.properties

/** A plain column, or one generated from an expression (computed on read, or stored). */
enum class ColumnKind { NORMAL, GENERATED_VIRTUAL, GENERATED_STORED }
