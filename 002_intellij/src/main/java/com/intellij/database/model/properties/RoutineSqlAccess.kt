package com.intellij.database.model.properties

/** What SQL a routine declares it runs. */
enum class RoutineSqlAccess { NO_SQL, CONTAINS_SQL, READS_SQL_DATA, MODIFIES_SQL_DATA }
