package com.intellij.database.dialects.mysqlbase.model.properties

/** What a user's connection must present: nothing, any SSL, or an X509 certificate. */
enum class MysqlSslType { NONE, X509, SSL }
