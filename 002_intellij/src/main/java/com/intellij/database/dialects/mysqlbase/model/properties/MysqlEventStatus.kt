package com.intellij.database.dialects.mysqlbase.model.properties

/** Whether a scheduled event runs. */
enum class MysqlEventStatus { ENABLED, DISABLED, SLAVESIDE_DISABLED }
